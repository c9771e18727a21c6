/*
 * Holds a textured quad centred on the origin in the z = 0 plane, with half-extents of sizeX * 0.1
 * and sizeY * 0.1, plus motion, colour, timing and frame fields for other code to read and write.
 * The constructor builds vertex, normal and texture-coordinate arrays and their FloatBuffers once.
 * A two-sided quad adds a second face with reversed winding, a -Z normal and texture coordinates
 * mirrored in u. drawTextured draws the first face with one texture, and drawTexturedFrames draws
 * one face for each texture id it is given.
 */
package com.talbevo.x_mygod_free;

import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;

public class QuadMesh {
    public float[][] vertices;
    public float[][] texCoords;
    public float velocityX;
    public float velocityY;
    public float velocityZ;
    public float rotationX;
    public float rotationY;
    public float rotationZ;
    public float originX;
    public float originY;
    public float originZ;
    public float spin;
    public float drift;
    /**
     * Scaled by 0.1 into vertex coordinates; for example, sizeX 10 makes the quad span x from -1
     * to 1.
     */
    int sizeX;
    int sizeY;
    boolean twoSided;
    public float width;
    public float height;
    public float scaleX;
    public float scaleY;
    public float alpha;
    public float red;
    public float green;
    public float blue;
    public float speedX;
    public float speedY;
    public long duration;
    public long startTime;
    public long lastUpdate;
    public int frameIndex;
    public int frameCount;
    public int columns;
    public int rows;
    public int colorIndex;
    public FloatBuffer[] vertexBuffers;
    public FloatBuffer[] normalBuffers;
    public FloatBuffer[] texCoordBuffers;
    public float[][] normals;
    public int loopCount;

    public QuadMesh(boolean twoSided, int sizeX, int sizeY) {
        this.twoSided = twoSided;
        this.sizeX = sizeX;
        this.sizeY = sizeY;
        this.buildGeometry();
    }

    /**
     * Replaces all arrays and buffers from the current twoSided, sizeX and sizeY values, so it can
     * be called again after they change.
     */
    public void buildGeometry() {
        int index;
        if (this.twoSided) {
            // The front face runs (+,+), (-,+), (-,-), (+,-), counter-clockwise seen from +z. The
            // back face lists the corners in the opposite order, so with back-face culling each
            // face is visible from its own side only.
            this.vertices = new float[][]{
                    {this.sizeX * 0.1F, this.sizeY * 0.1F, 0.0F,
                            this.sizeX * -0.1F, this.sizeY * 0.1F, 0.0F,
                            this.sizeX * -0.1F, this.sizeY * -0.1F,
                            0.0F, this.sizeX * 0.1F, this.sizeY * -0.1F,
                            0.0F},
                    {this.sizeX * 0.1F, this.sizeY * -0.1F, 0.0F,
                            this.sizeX * -0.1F, this.sizeY * -0.1F,
                            0.0F, this.sizeX * -0.1F, this.sizeY * 0.1F,
                            0.0F, this.sizeX * 0.1F, this.sizeY * 0.1F,
                            0.0F},
            };
            this.normals = new float[][]{
                    {0.0F, 0.0F, 1.0F, 0.0F, 0.0F, 1.0F, 0.0F, 0.0F, 1.0F, 0.0F, 0.0F, 1.0F},
                    {0.0F, 0.0F, -1.0F, 0.0F, 0.0F, -1.0F, 0.0F, 0.0F, -1.0F, 0.0F, 0.0F, -1.0F},
            };
            // The front face maps the +x edge to u = 1 and the +y edge to t = 0. The back face
            // maps +x to u = 0 and keeps +y at t = 0, which mirrors the image so it reads
            // correctly from behind.
            this.texCoords = new float[][]{
                    {1.0F, 0.0F, 0.0F, 0.0F, 0.0F, 1.0F, 1.0F, 1.0F},
                    {0.0F, 1.0F, 1.0F, 1.0F, 1.0F, 0.0F, 0.0F, 0.0F},
            };
            this.vertexBuffers = new FloatBuffer[2];
            this.normalBuffers = new FloatBuffer[2];
            this.texCoordBuffers = new FloatBuffer[2];

            for (index = 0; index < 2; ++index) {
                this.vertexBuffers[index] = EffectUtils.toFloatBuffer(this.vertices[index]);
                this.normalBuffers[index] = EffectUtils.toFloatBuffer(this.normals[index]);
                this.texCoordBuffers[index] = EffectUtils.toFloatBuffer(this.texCoords[index]);
            }
        } else {
            this.vertices = new float[][]{
                    {this.sizeX * 0.1F, this.sizeY * 0.1F, 0.0F,
                            this.sizeX * -0.1F, this.sizeY * 0.1F, 0.0F,
                            this.sizeX * -0.1F, this.sizeY * -0.1F,
                            0.0F, this.sizeX * 0.1F, this.sizeY * -0.1F,
                            0.0F},
            };
            this.normals = new float[][]{
                    {0.0F, 0.0F, 1.0F, 0.0F, 0.0F, 1.0F, 0.0F, 0.0F, 1.0F, 0.0F, 0.0F, 1.0F},
            };
            this.texCoords = new float[][]{
                    {1.0F, 0.0F, 0.0F, 0.0F, 0.0F, 1.0F, 1.0F, 1.0F},
            };
            this.vertexBuffers = new FloatBuffer[1];
            this.normalBuffers = new FloatBuffer[1];
            this.texCoordBuffers = new FloatBuffer[1];

            for (index = 0; index < 1; ++index) {
                this.vertexBuffers[index] = EffectUtils.toFloatBuffer(this.vertices[index]);
                this.normalBuffers[index] = EffectUtils.toFloatBuffer(this.normals[index]);
                this.texCoordBuffers[index] = EffectUtils.toFloatBuffer(this.texCoords[index]);
            }
        }

    }

    /**
     * Binds the texture on unit 0 and sets repeat wrapping, which stays on that texture object.
     * The loop covers only the first face, so the back face of a two-sided quad is not drawn here.
     */
    public void drawTextured(GL10 gl, int textureId) {
        gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
        gl.glEnableClientState(GL10.GL_NORMAL_ARRAY);
        gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
        gl.glActiveTexture(GL10.GL_TEXTURE0);
        gl.glBindTexture(GL10.GL_TEXTURE_2D, textureId);
        // The texture repeats on both S and T.
        gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_S, GL10.GL_REPEAT);
        gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_T, GL10.GL_REPEAT);

        for (int i = 0; i < 1; ++i) {
            gl.glVertexPointer(3, GL10.GL_FLOAT, 0, this.vertexBuffers[i]);
            gl.glNormalPointer(GL10.GL_FLOAT, 0, this.normalBuffers[i]);
            gl.glEnable(GL10.GL_TEXTURE_2D);
            gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, this.texCoordBuffers[i]);
            // A fan of four vertices makes two triangles.
            gl.glDrawArrays(GL10.GL_TRIANGLE_FAN, 0, 4);
        }

        // Client arrays are switched off again, so later draws do not read these pointers.
        gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
        gl.glDisableClientState(GL10.GL_NORMAL_ARRAY);
        gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
    }

    /**
     * textureIds.length must not exceed the number of faces (1, or 2 when two-sided), or an
     * ArrayIndexOutOfBoundsException is thrown. It does not select a texture unit or set wrap
     * modes, so it uses whatever is already active.
     */
    public void drawTexturedFrames(GL10 gl, int[] textureIds) {
        gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
        gl.glEnableClientState(GL10.GL_NORMAL_ARRAY);
        gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);

        for (int i = 0; i < textureIds.length; ++i) {
            gl.glBindTexture(GL10.GL_TEXTURE_2D, textureIds[i]);
            gl.glVertexPointer(3, GL10.GL_FLOAT, 0, this.vertexBuffers[i]);
            gl.glNormalPointer(GL10.GL_FLOAT, 0, this.normalBuffers[i]);
            gl.glEnable(GL10.GL_TEXTURE_2D);
            gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, this.texCoordBuffers[i]);
            gl.glDrawArrays(GL10.GL_TRIANGLE_FAN, 0, 4);
        }

        gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
        gl.glDisableClientState(GL10.GL_NORMAL_ARRAY);
        gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
    }
}
