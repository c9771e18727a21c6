// Stand-in for the platform services' value wrapper (outside code, not served by any registry):
// it only carries a value across a remote call.
package lib.shared.platform.services.wrapper;

public final class ValueWrapper {
    private final Object value;

    private ValueWrapper(Object value) {
        this.value = value;
    }

    public static ValueWrapper wrap(Object value) {
        return new ValueWrapper(value);
    }
}
