/*
 * Drives the version-helper method channel through DartSide, calling it by method name and
 * checking each answer. Package facts come back both as one map and as single values, and an
 * unknown method name yields DartSide.NOT_IMPLEMENTED. The channel test points the installed
 * package's sourceDir at zip files built here, first without and then with an APK Signing Block,
 * so the helper must read whatever file sourceDir names at call time. The SDK test writes
 * ANDROID_ID into secure settings and expects getOAID to return it only after initializeSDKs and
 * one idle of the main looper.
 */
package com.britevel.cloudapp.flutter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.provider.Settings;

import com.britevel.cloudapp.DartSide;
import com.volcengine.cloudgame.VeGameEngine;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The version-helper channel, as the Dart side calls it on the started app. */
@RunWith(RobolectricTestRunner.class)
public class VersionHelperPluginTest {
    /**
     * Gives each test a fresh directory for the generated APK files, removed when the test ends.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private DartSide dart;

    @Before
    public void setUp() throws Exception {
        // A new DartSide per test, so no channel state carries over between tests.
        dart = new DartSide();
    }

    @Test
    public void versionInfoAppVersionAndBuildNumberComeFromThePackage() {
        Map<?, ?> info = (Map<?, ?>) dart.version("getVersionInfo");
        assertEquals("1.0.0", info.get("version"));
        assertEquals("1", info.get("buildNumber"));
        assertEquals("com.britevel.cloudapp", info.get("packageName"));
        assertEquals("Cloud App", info.get("appName"));
        assertEquals("Android", info.get("platform"));
        assertEquals("35", info.get("sdkVersion"));
        assertEquals("1.0.0", dart.version("getAppVersion"));
        assertEquals("1", dart.version("getBuildNumber"));
        // An unknown method name answers with the sentinel instead of throwing.
        assertEquals(DartSide.NOT_IMPLEMENTED, dart.version("getSomethingElse"));
    }

    @Test
    public void theChannelIsReadFromTheApksSigningBlock() throws Exception {
        // An empty block makes apk() copy the zip unchanged, so there is no signing block to find
        // and the channel is null.
        installedApk(apk(new byte[0]));
        assertNull("no signing block", dart.version("getChannel"));
        // The second call must see the new file at sourceDir, not the null found in the first one.
        installedApk(apk(channelBlock("store-7")));
        assertEquals("store-7", dart.version("getChannel"));
    }

    @Test
    public void initializeSDKsPreparesTheEngineAndSuppliesTheDeviceId() {
        Context context = RuntimeEnvironment.getApplication();
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "device-42");
        // Before initializeSDKs, getOAID answers null even though ANDROID_ID is already set.
        assertNull("no id before the SDKs start", dart.version("getOAID"));
        assertNull(dart.version("initializeSDKs"));
        assertEquals(2, VeGameEngine.getInstance().getStatus());
        // Drains the main looper so any work initializeSDKs posted there has run before the id is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("device-42", dart.version("getOAID"));
    }

    /**
     * Edits Robolectric's mutable package info for this app, so later package lookups report the
     * given file as the installed APK.
     */
    private static void installedApk(File apk) {
        Context context = RuntimeEnvironment.getApplication();
        shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName())
                .applicationInfo.sourceDir = apk.getPath();
    }

    /** A zip with one entry and the given signing block before its central directory. */
    private File apk(byte[] signingBlock) throws Exception {
        // Builds a real one-entry zip in memory; with no archive comment written, its
        // end-of-central-directory record is exactly the last 22 bytes.
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(zip)) {
            out.putNextEntry(new ZipEntry("classes.dex"));
            out.write(new byte[]{1, 2, 3});
            out.closeEntry();
        }
        byte[] bytes = zip.toByteArray();
        ByteBuffer eocd = ByteBuffer.wrap(bytes, bytes.length - 22, 22).slice().order(ByteOrder.LITTLE_ENDIAN);
        // In the zip format, offset 16 of that record holds where the central directory starts.
        int centralDir = eocd.getInt(16);
        // Inserting n bytes before the central directory moves it by n, e.g. a directory at 100
        // with a 51-byte block moves to 151; the slice shares bytes, so the edit lands in the tail
        // copied below.
        eocd.putInt(16, centralDir + signingBlock.length);
        ByteArrayOutputStream file = new ByteArrayOutputStream();
        // Head up to the central directory, then the block, then the central directory and the
        // edited record.
        file.write(bytes, 0, centralDir);
        file.write(signingBlock);
        file.write(bytes, centralDir, bytes.length - centralDir);
        File apk = folder.newFile();
        Files.write(apk.toPath(), file.toByteArray());
        return apk;
    }

    /** An APK Signing Block holding the channel as its one id-value pair. */
    private static byte[] channelBlock(String channel) {
        byte[] value = channel.getBytes(StandardCharsets.UTF_8);
        // The size counts everything after the leading size field: pair length 8, id 4, value,
        // repeated size 8 and magic 16; for "store-7" that is 8+4+7+8+16=43, and the buffer adds 8
        // for the leading field, 51 bytes.
        long size = 8 + 4 + value.length + 8 + 16;
        ByteBuffer block = ByteBuffer.allocate((int) size + 8).order(ByteOrder.LITTLE_ENDIAN);
        // The pair's own length, 4 plus the value length, covers its id and value.
        block.putLong(size).putLong(4 + value.length).putInt(0x881155ff).put(value);
        // The block ends with the size repeated and the 16-byte magic, which is how a reader finds
        // it by stepping back from the central directory offset.
        block.putLong(size).put("APK Sig Block 42".getBytes(StandardCharsets.US_ASCII));
        return block.array();
    }
}
