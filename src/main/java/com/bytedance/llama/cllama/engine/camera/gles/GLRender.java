/*
 * Draws the frame held in an external OES texture as one textured quad over the current viewport,
 * with rotation, mirroring and three fill modes. initGL, run on a thread with a current context,
 * compiles the shader pair, creates the texture whose id getTextureId hands out, and leaves the
 * program bound. resize sets the viewport size; each drawFrame then rewrites the shared vertex and
 * texture-coordinate buffers through scaleVideo before drawing, so the quad always reflects the
 * latest arguments. destroyGL deletes the program, shaders and texture.
 */
package com.bytedance.llama.cllama.engine.camera.gles;

import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.util.Log;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

public class GLRender {
    private static final String TAG = "Llama: [GLRender]";

    /**
     * Stays 0 if compiling or linking fails, because comipleAndLinkProgram returns before
     * assigning it.
     */
    private int mProgramObject;
    private int mTexID = 0;
    private int[] mTexIDs;
    private int mVertexShader;
    private int mFragmentShader;

    private int mVideoWidth = 0;
    private int mVideoHeight = 0;
    /**
     * Rotation code as read by scaleVideo: 1, 2, 3 and 4 for 0, 90, 180 and 270 degrees.
     */
    private int mVideoRotation = 0;

    /**
     * Fill mode as read by scaleVideo: 1 stretches to the whole viewport, 2 fits the video inside
     * with bars, 3 fills the viewport and lets the overflow fall outside it.
     */
    private int mVideoFillMode = 0;
    private boolean mVideoMirror = false;

    /**
     * Viewport size in pixels, set by resize; drawFrame uses it both for glViewport and for the
     * fit maths, so resize must be called first.
     */
    private int mWidth;
    private int mHeight;

    public class VPPoint{
        float x;
        float y;

        public VPPoint(float x, float y) {
            this.x = x;
            this.y = y;
        }
    }
    public class VPSize{
        float width;
        float height;

        public VPSize(float width, float height) {
            this.width = width;
            this.height = height;
        }

    }
    public class VPRect{
        VPPoint origin;
        VPSize size;

        public VPRect(VPPoint origin, VPSize size) {
            this.origin = origin;
            this.size = size;
        }
    }

    /**
     * Fits a rectangle of the given aspect ratio inside boundingRect, centred and touching either
     * both sides or both top and bottom. Example: 1280x720 in a 1080x1920 box gives 1.78, not
     * below 0.56, so width becomes 1080, height 720/1280*1080 = 607.5 and origin y (1920-607.5)/2
     * = 656.25.
     */
    public VPRect VPMakeRectWithAspectRatioInsideRect(VPSize aspectRatio, VPRect boundingRect) {
        float originXInBoundingRect = 0;
        float originYInBoundingRect = 0;
        float width = aspectRatio.width;
        float height = aspectRatio.height;
        // A source narrower than the box is limited by the box height and centred horizontally;
        // otherwise it is limited by the box width and centred vertically.
        if (width / height < boundingRect.size.width / boundingRect.size.height) {
            width = aspectRatio.width / aspectRatio.height * boundingRect.size.height;
            height = boundingRect.size.height;
            originXInBoundingRect = (boundingRect.size.width - width) / 2;
        } else {
            height = aspectRatio.height / aspectRatio.width * boundingRect.size.width;
            width = boundingRect.size.width;
            originYInBoundingRect = (boundingRect.size.height - height) / 2;
        }
        VPRect vpRect = new VPRect(new VPPoint(originXInBoundingRect, originYInBoundingRect), new VPSize(width, height));
        return vpRect;
    }

    /**
     * Passes the quad position through unchanged and hands each vertex's texture coordinate to the
     * fragment shader.
     */
    private final String vShaderStr =
        "attribute vec4 a_position; \n"
            + "attribute vec2 a_texCoords; \n"
            + "varying vec2 v_texCoords; \n"
            + "void main() \n"
            + "{ \n"
            + "   gl_Position = a_position; \n"
            + "   v_texCoords = a_texCoords; \n"
            + "} \n";

    /**
     * External OES textures need the extension line and the samplerExternalOES type; a plain
     * sampler2D cannot read them.
     */
    private final String fShaderStr =
        "#extension GL_OES_EGL_image_external : require \n"
            + "precision mediump float; \n"
            + "uniform samplerExternalOES u_Texture; \n"
            + "varying vec2 v_texCoords; \n"
            + "void main() \n"
            + "{ \n"
            + "   gl_FragColor = texture2D(u_Texture, v_texCoords); \n"
            + "} \n";

    /**
     * Four x,y pairs in triangle-strip order: bottom-left, bottom-right, top-left, top-right;
     * scaleVideo overwrites these values on every draw.
     */
    private final float[] mVerticesData = {-1f, -1f, 1f, -1f, -1f, 1f, 1f, 1f};
    /**
     * Each table gives texture coordinates for the four vertices above, in the same order; the
     * other three turn the image by the angle in their comment.
     */
    private final float[] mTexCoordsData = {0f, 1f, 1f, 1f, 0f, 0f, 1f, 0f}; //normal
    private final float[] mTexCoordsData90 = {1f, 1f, 1f, 0f, 0f, 1f, 0f, 0f}; //90
    private final float[] mTexCoordsData180 = {1f, 0f, 0f, 0f, 1f, 1f, 0f, 1f}; //180
    private final float[] mTexCoordsData270 = {0f, 0f, 0f, 1f, 1f, 0f, 1f, 1f}; //270

    private FloatBuffer mVertices;
    private FloatBuffer mTexCoords;

    /**
     * The buffers are direct and in native byte order because GL reads them from native memory
     * through glVertexAttribPointer; 4 is the byte size of a float.
     */
    public GLRender() {
        mVertices = ByteBuffer.allocateDirect(mVerticesData.length * 4)
            .order(ByteOrder.nativeOrder()).asFloatBuffer();
        mVertices.put(mVerticesData).position(0);
        mTexCoords = ByteBuffer.allocateDirect(mTexCoordsData.length * 4)
            .order(ByteOrder.nativeOrder()).asFloatBuffer();
        mTexCoords.put(mTexCoordsData).position(0);
    }

    //need to invoke in gl thread
    public void initGL() {
        // The program must exist before glUseProgram; the texture is then created and bound to
        // unit 0 so its id can be handed to a producer before the first draw.
        comipleAndLinkProgram();
        GLES20.glUseProgram(mProgramObject);

        mTexIDs = new int[1];
        GLES20.glGenTextures(1, mTexIDs, 0);
        initTexture(mTexIDs[0]);
        mTexID = mTexIDs[0];
    }

    public void destroyGL() {
        GLES20.glDeleteProgram(mProgramObject);
        GLES20.glDeleteShader(mVertexShader);
        GLES20.glDeleteShader(mFragmentShader);
        GLES20.glDeleteTextures(1, mTexIDs, 0);
    }

    public int getTextureId() {
        return mTexID;
    }

    public void resize(int width, int height) {
        mWidth = width;
        mHeight = height;
    }

    public void drawFrame(int videoWidth, int videoHeight, int videoRotation, int fillMode, boolean mirror) {
        mVideoWidth = videoWidth;
        mVideoHeight = videoHeight;
        mVideoRotation = videoRotation;
        mVideoFillMode = fillMode;
        mVideoMirror = mirror;

        GLES20.glUseProgram(mProgramObject);
        GLES20.glViewport(0, 0, mWidth, mHeight);

        GLES20.glClearColor(0.0f, 0.0f, 0.0f, 0.0f);
        // Clearing to transparent black leaves the bars empty when mode 2 makes the quad smaller
        // than the viewport.
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);

        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, mTexID);

        //rotation and fill
        scaleVideo(mVideoWidth, mVideoHeight, mVideoRotation, mWidth, mHeight, mVideoFillMode, mirror);

        // Indices 0 and 1 must match the attribute locations bound before linking in
        // comipleAndLinkProgram.
        GLES20.glVertexAttribPointer(0, 2, GLES20.GL_FLOAT, false, 0, mVertices);
        GLES20.glEnableVertexAttribArray(0);
        GLES20.glVertexAttribPointer(1, 2, GLES20.GL_FLOAT, false, 0, mTexCoords);
        GLES20.glEnableVertexAttribArray(1);

        // The sampler reads texture unit 0, the unit activated above.
        int texUniformHandle = GLES20.glGetUniformLocation(mProgramObject, "u_Texture");
        GLES20.glUniform1i(texUniformHandle, 0);

        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
    }

    /**
     * Sets edge clamping and linear filtering on the external target; external textures have no
     * mipmaps, so the min filter cannot use a mipmap mode.
     */
    private void initTexture(int texId) {
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, texId);
        GLES20.glTexParameterf(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_WRAP_S,
            GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameterf(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_WRAP_T,
            GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameterf(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MAG_FILTER,
            GLES20.GL_LINEAR);
        GLES20.glTexParameterf(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MIN_FILTER,
            GLES20.GL_LINEAR);
    }

    //compile shader
    private int loadShader(int shaderType, String shaderSrc) {
        int[] compiled = new int[1];
        // Returns 0 when the shader cannot be created or does not compile; compile errors are
        // logged and the shader deleted.
        int shader = GLES20.glCreateShader(shaderType);
        if (shader == 0) {
            return 0;
        }
        GLES20.glShaderSource(shader, shaderSrc);
        GLES20.glCompileShader(shader);
        GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, compiled, 0);
        if (compiled[0] == 0) {
            Log.e(TAG, GLES20.glGetShaderInfoLog(shader));
            GLES20.glDeleteShader(shader);
            return 0;
        }
        return shader;
    }

    //compile program
    private void comipleAndLinkProgram() {
        int[] linked = new int[1];
        int vertexShader = loadShader(GLES20.GL_VERTEX_SHADER, vShaderStr);
        int fragmentShader = loadShader(GLES20.GL_FRAGMENT_SHADER, fShaderStr);

        int programObject = GLES20.glCreateProgram();
        if (programObject == 0) {
            return;
        }

        GLES20.glAttachShader(programObject, vertexShader);
        GLES20.glAttachShader(programObject, fragmentShader);

        //bind location
        GLES20.glBindAttribLocation(programObject, 0, "a_position");
        // Locations are bound before glLinkProgram because binding only takes effect at link time.
        GLES20.glBindAttribLocation(programObject, 1, "a_texCoords");

        GLES20.glLinkProgram(programObject);
        //check link status
        GLES20.glGetProgramiv(programObject, GLES20.GL_LINK_STATUS, linked, 0);
        // On link failure the program is deleted, the error logged, and none of the fields change.
        if (linked[0] == 0) {
            Log.e(TAG, "Error linking program:");
            Log.e(TAG, GLES20.glGetProgramInfoLog(programObject));
            GLES20.glDeleteProgram(programObject);
            return;
        }

        // The shader ids are kept so destroyGL can delete them along with the program.
        mProgramObject = programObject;
        mVertexShader = vertexShader;
        mFragmentShader = fragmentShader;
    }

    /**
     * Rotation picks the texture-coordinate table and, for 90 and 270 degrees, swaps width and
     * height so the fit uses the upright size; any other rotation code leaves the previous
     * coordinates in the buffer.
     */
    private void scaleVideo(float vw, float vh, int rotation, float dw, float dh, int mode, boolean mirror){
        float videowidth = vw;
        float videoheight = vh;

        //rotation: 1 = 0, 2 = 90, 3 = 180, 4 = 270 degrees
        switch (rotation){
            case 1:
                // Rewinding to 0 after put lets drawFrame's glVertexAttribPointer read from the
                // first element.
                mTexCoords.put(mTexCoordsData).position(0);
                break;
            case 2:
                mTexCoords.put(mTexCoordsData90).position(0);
                float tmp = videowidth;
                videowidth = videoheight;
                videoheight = tmp;
                break;
            case 3:
                mTexCoords.put(mTexCoordsData180).position(0);
                break;
            case 4:
                mTexCoords.put(mTexCoordsData270).position(0);
                tmp = videowidth;
                videowidth = videoheight;
                videoheight = tmp;
                break;
        }

        //diff mode
        VPSize devicePixelSize = new VPSize(dw, dh);
        // The fit is done in viewport pixels; only its ratios to the viewport size are then used
        // as normalized scales.
        VPRect deviceRect = new VPRect(new VPPoint(0, 0), new VPSize(devicePixelSize.width, devicePixelSize.height));
        // Apply the insideness here to get the covered rect in GL commands
        VPRect insideRect = VPMakeRectWithAspectRatioInsideRect(new VPSize(videowidth, videoheight), deviceRect);

        // Share of the viewport the fitted rect covers on each axis; one of the two is always 1,
        // because the fit copies one dimension of the box unchanged.
        float xRatio = insideRect.size.width / devicePixelSize.width;
        float yRatio = insideRect.size.height / devicePixelSize.height;
        float scaleX, scaleY;
        switch (mode) {
            // Full-viewport quad: the video is stretched to the viewport whatever its aspect.
            case 1: {
                scaleX = 1.0f;
                scaleY = 1.0f;
                break;
            }
            // Letterbox: the quad shrinks on one axis. For 1280x720 in 1080x1920, xRatio is 1 and
            // yRatio 607.5/1920 = 0.316.
            case 2: {
                scaleX = xRatio;
                scaleY = yRatio;
                break;
            }
            // Crop-fill: the quad grows past the viewport on one axis. With the same numbers,
            // scaleX = 1920/607.5 = 3.16 and scaleY = 1080/1080 = 1, giving a 3413 by 1920 pixel
            // quad, still 16:9, whose sides fall outside the viewport.
            case 3: {
                scaleX = devicePixelSize.height / insideRect.size.height;
                scaleY = devicePixelSize.width / insideRect.size.width;
                break;
            }
            // Any mode other than 1, 2 or 3 throws, so callers must pass one of these.
            default:
                throw new IllegalStateException("Unexpected value: " + mode);
        }

        // mirrored output flips the horizontal edges of the quad
        float left = scaleX;
        float right = -scaleX;
        if (!mirror) {
            left = -scaleX;
            right = scaleX;
        }

        // Indices 0 and 4 are the x values of the left vertices, 2 and 6 of the right, 1 and 3 the
        // bottom y values and 5 and 7 the top, matching the strip order in mVerticesData.
        mVerticesData[4] = left;
        mVerticesData[0] = left;
        mVerticesData[3] = -scaleY;
        mVerticesData[1] = -scaleY;
        mVerticesData[6] = right;
        mVerticesData[2] = right;
        mVerticesData[7] = scaleY;
        mVerticesData[5] = scaleY;
        mVertices.put(mVerticesData).position(0);
    }
}
