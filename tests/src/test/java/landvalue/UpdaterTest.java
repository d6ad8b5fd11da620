package landvalue;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;

import org.bukkit.entity.Player;
import org.junit.Test;

/**
 * 002's update check at enable and /lv update, against the stand-in plugin site.
 */
public class UpdaterTest extends ServerTest {
	protected String module() {
		return "002_LandValue";
	}
	
	/**
	 * Puts a jar of the given version on the site and gives it.
	 */
	private File offer(String version) throws Exception {
		// The jar goes under the site folder that ServerTest.start passes to Sites, in folder
		// 100951, which the download link logged at enable also names.
		File jar = new File(folder.getRoot(), "site/100951/LandValue-" + version + ".jar");
		jar.getParentFile().mkdirs();
		try (JarOutputStream out = new JarOutputStream(new FileOutputStream(jar))) {
			out.putNextEntry(new JarEntry("plugin.yml"));
			// The jar holds only a plugin.yml; its version is what decides whether the offer
			// counts as newer than the running 1.1.
			out.write(("name: LandValue\nversion: '" + version + "'\n").getBytes("UTF-8"));
		}
		return jar;
	}
	
	private File downloaded() {
		// Wherever it came from on the site, a fetched jar is written here as LandValue.jar.
		return new File(folder.getRoot(), "server/plugins/update/LandValue.jar");
	}
	
	@Test
	public void newerVersionIsLoggedThenDownloadedByUpdateCommand() throws Exception {
		File jar = offer("1.2");
		// Without AutoDownload the newer 1.2 is only logged with its link; nothing is fetched at
		// enable.
		enable("CheckForUpdates: true");
		String link = sites.getAddress() + "/download/100951/LandValue-1.2.jar";
		assertTrue(log.contains("[LandValue] Update avaliable. Download at " + link + " or use the command '/lv update'"));
		assertFalse(downloaded().exists());
		// landvalue.use alone gives no answer and no download; landvalue.update or the console
		// fetches the same bytes as the offered jar.
		assertEquals("", type(player(false, "landvalue.use"), "/lv update"));
		assertEquals("[LandValue] Update downloaded successfully!", type(player(false, "landvalue.update"), "/lv update"));
		assertArrayEquals(Files.readAllBytes(jar.toPath()), Files.readAllBytes(downloaded().toPath()));
		downloaded().delete();
		assertEquals("[LandValue] Update downloaded successfully!", type(server.getConsoleSender(), "lv update"));
		assertTrue(downloaded().exists());
	}
	
	@Test
	public void autoDownloadFetchesNewerVersionAtEnable() throws Exception {
		offer("1.1");
		// 1.1 equals the running version, so only 1.2 can count as newer.
		offer("1.2");
		enable("CheckForUpdates: true", "AutoDownload: true");
		assertTrue(log.contains("[LandValue] Successfully downloaded new update."));
		assertTrue(downloaded().exists());
	}
	
	@Test
	public void noNewerVersionMeansNoUpdate() throws Exception {
		offer("1.1");
		enable("CheckForUpdates: true", "AutoDownload: true");
		assertFalse(downloaded().exists());
		Player op = player(true);
		assertEquals("[LandValue] No update was detected.", type(op, "/lv update"));
		assertEquals("[LandValue] No update was detected.", type(server.getConsoleSender(), "lv update"));
	}
	
	@Test
	public void siteNotRunningLeavesEnablingWorking() throws Exception {
		// With the site stopped before enable, the update check cannot reach it, yet enabling
		// still completes and logs its message.
		sites.stop();
		enable("CheckForUpdates: true");
		assertTrue(log.contains("[LandValue] has been enabled."));
	}
}
