/*
 * Checks how CachePaths turns URLs into file paths under the app's directories. The name is the
 * text after the last '=' when there is one, otherwise the last path segment, and surrounding
 * spaces are dropped. The needed directory is created on the way, and empty or null input gives
 * "".
 */
package com.galretix.primebox.event;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.galretix.primebox.GSpaceApplication;
import com.galretix.primebox.event.bus.CachePaths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class CachePathsTest {

    @Test
    public void fileNamesComeFromTheLastSegmentOrAfterTheLastEquals() {
        File update = new File(GSpaceApplication.getInstance().getExternalFilesDir(null), "update");
        // The query holds two '=' signs; the name comes from after the last one, "b.apk".
        assertEquals(new File(update, "b.apk").getAbsolutePath(), CachePaths.getUpdateFilePath("http://h/get?name=a&f=b.apk"));
        // The trailing space in the URL does not end up in the file name.
        assertEquals(new File(update, "c.apk").getAbsolutePath(), CachePaths.getUpdateFilePath("http://h/dl/c.apk "));
        // Asking for a path also creates the update directory.
        assertTrue(update.isDirectory());
        assertEquals("", CachePaths.getUpdateFilePath(""));
        assertEquals("", CachePaths.getDownloadFilePath(null));

        String download = CachePaths.getDownloadFilePath("http://h/x/game.apk");
        assertTrue(download.endsWith("/game.apk"));
        assertTrue(new File(download).getParentFile().isDirectory());
        // getApkFilePath adds ".apk" to the name and uses the same directory as downloads.
        assertEquals(new File(new File(download).getParentFile(), "game.apk").getAbsolutePath(), CachePaths.getApkFilePath("game"));
    }

    @Test
    public void proxyDirReplacesAFileOfItsName() throws Exception {
        File proxy = new File(GSpaceApplication.getInstance().getFilesDir(), "apk_proxy");
        // A plain file already holds the directory's name; asking for a proxy path replaces it
        // with a directory.
        assertTrue(proxy.createNewFile());
        assertEquals(new File(proxy, "p.apk").getAbsolutePath(), CachePaths.getProxyFilePath("p.apk"));
        assertTrue(proxy.isDirectory());
    }
}
