// Stand-in for a GL live-wallpaper library that no registry serves: a small working replacement
// with what CubeWallpaperService calls. Each engine renders through a GLSurfaceView whose surface
// is the engine's own SurfaceHolder, so the engine's surface events drive its GL thread.
package lib.gl.wallpaper.base;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.service.wallpaper.WallpaperService;
import android.view.SurfaceHolder;

public abstract class RenderingWallpaperService extends WallpaperService {

	public class RenderingEngine extends Engine {
		private EngineSurfaceView view;

		/** A GLSurfaceView that draws into the engine's surface instead of a window's. */
		private class EngineSurfaceView extends GLSurfaceView {
			EngineSurfaceView(Context context) {
				super(context);
			}

			@Override
			public SurfaceHolder getHolder() {
				return getSurfaceHolder();
			}

			void release() {
				super.onDetachedFromWindow();
			}
		}

		@Override
		public void onCreate(SurfaceHolder surfaceHolder) {
			super.onCreate(surfaceHolder);
			view = new EngineSurfaceView(RenderingWallpaperService.this);
		}

		/** With true, the GL surface gets a depth buffer. Call before setRenderer. */
		public void setEglOption(boolean depthBuffer) {
			view.setEGLConfigChooser(depthBuffer);
		}

		public void setRenderer(GLSurfaceView.Renderer renderer) {
			view.setRenderer(renderer);
		}

		public void setRenderMode(int renderMode) {
			view.setRenderMode(renderMode);
		}

		@Override
		public void onVisibilityChanged(boolean visible) {
			super.onVisibilityChanged(visible);
			if (visible) {
				view.onResume();
			} else {
				view.onPause();
			}
		}

		@Override
		public void onDestroy() {
			super.onDestroy();
			view.release();
		}
	}
}
