/*
 * Robolectric tests for cover art: which image the service picks for a song, and what the
 * now-playing page and theme colour show. Helpers write solid-colour PNGs into album folders. They
 * read the centre pixel of the bitmap the art view holds through reflection, and read the action
 * tab's background as the theme colour. The first test drives the app from the folder list to the
 * now-playing page. The others call SimPlaySrv.findCoverPath directly on files in a temporary
 * folder.
 */
package com.pelreren.simlosslessplay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;

/** Issue 10 (d): the song's picture, or an image in its folder, on the now-playing page. */
@RunWith(RobolectricTestRunner.class)
public class AlbumArtTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	static File image(File dir, String name, int size, int color) throws Exception {
		// mkdirs comes first, so a folder that does not exist yet is created before the PNG is
		// written into it.
		dir.mkdirs();
		Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(color);
		File file = new File(dir, name);
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return file;
	}

	/** The middle colour of the picture the album art view shows (it keeps it in a private field). */
	static int artColor(MainActivityV2 activity) throws Exception {
		java.lang.reflect.Field field = NowPlayingImageView.class.getDeclaredField("image");
		field.setAccessible(true);
		Bitmap image = (Bitmap) field.get(activity.albumArtView);
		// The OR with 0xff000000 forces full alpha, so the comparison with an opaque Color
		// constant ignores any alpha in the decoded image.
		return image.getPixel(image.getWidth() / 2, image.getHeight() / 2) | 0xff000000;
	}

	static int themeColor(MainActivityV2 activity) {
		return ((ColorDrawable) activity.findViewById(R.id.actionTab).getBackground()).getColor();
	}

	@Test
	public void folderImageOrEmbeddedPictureShowsAndTheThemeColourFollowsIt() throws Exception {
		File album = new File(tmp.newFolder("music"), "Album");
		Music.wav(album, "Song.wav", 60, "Song", "Someone");
		Music.flac(album, "Tagged.flac");
		image(album, "cover.png", 8, Color.RED);
		Phone phone = Phone.start(album.getParentFile());
		MainActivityV2 activity = phone.activity();
		Phone.tap(activity.listView, "music");
		phone.run(200);
		Phone.tap(activity.listView, "Album");
		phone.run(300);
		Phone.tap(activity.listView, "Song.wav");
		// Two pages to the right is where the art is checked; false skips the scroll animation, so
		// the page is current at once.
		activity.viewPager.setCurrentItem(activity.viewPager.getCurrentItem() + 2, false);
		phone.run(500);
		assertEquals(Color.RED, artColor(activity));
		int redTheme = themeColor(activity);
		// The theme is only checked to lean red, because the derived colour need not equal the art
		// colour exactly; the message prints both channels on failure.
		assertEquals(Color.red(redTheme) + " " + Color.blue(redTheme), true, Color.red(redTheme) > Color.blue(redTheme));

		// A song with its own picture shows that one, not the folder's image.
		activity.viewPager.setCurrentItem(activity.viewPager.getCurrentItem() - 2, false);
		phone.run(300);
		Phone.tap(activity.listView, "Tagged.flac");
		phone.run(300);
		// Tagged.flac opens as a list of its tracks; First Part is played, and the playstate menu
		// item then pauses it, as the assertion below expects.
		Phone.tap(activity.listView, "First Part");
		activity.handleMenuItem(new org.robolectric.fakes.RoboMenuItem(R.id.menu_playstate));
		activity.viewPager.setCurrentItem(activity.viewPager.getCurrentItem() + 2, false);
		phone.run(500);
		assertEquals("MPS_PAUSE", activity.playerService.getPlayState());
		byte[] picture = AudioDecoder.openFile(new MusicInfo("Tagged.flac", new File(album, "Tagged.flac").getPath(), true),
				new String[1], false).getPicture();
		// The embedded picture is decoded separately through AudioDecoder, with alpha forced
		// opaque, and compared as hex so a failure prints readable colours.
		int embedded = android.graphics.BitmapFactory.decodeByteArray(picture, 0, picture.length).getPixel(2, 2) | 0xff000000;
		assertEquals(Integer.toHexString(embedded), Integer.toHexString(artColor(activity)));
		assertNotEquals(redTheme, themeColor(activity));
	}

	static MusicInfo song(File file) {
		return new MusicInfo(file.getName(), file.getPath(), true);
	}

	@Test
	public void folderImageIsCoverThenFrontThenBackThenTheFirstByName() throws Exception {
		File album = tmp.newFolder("Album");
		File song = Music.wav(album, "Song.wav", 1, null, null);
		image(album, "b.png", 2, Color.BLUE);
		image(album, "a.jpg", 2, Color.BLUE);
		// With only a.jpg and b.png the first by name wins; each later image outranks the previous
		// one, Back, then front, then Cover.
		assertEquals(new File(album, "a.jpg").getPath(), SimPlaySrv.findCoverPath(song(song)));
		image(album, "Back.png", 2, Color.BLUE);
		assertEquals(new File(album, "Back.png").getPath(), SimPlaySrv.findCoverPath(song(song)));
		image(album, "front.png", 2, Color.BLUE);
		assertEquals(new File(album, "front.png").getPath(), SimPlaySrv.findCoverPath(song(song)));
		image(album, "Cover.jpg", 2, Color.BLUE);
		assertEquals(new File(album, "Cover.jpg").getPath(), SimPlaySrv.findCoverPath(song(song)));
	}

	@Test
	public void withNoImageBesideTheSongTheParentFoldersImageIsTaken() throws Exception {
		File artist = tmp.newFolder("Artist");
		File song = Music.wav(new File(artist, "CD1"), "Song.wav", 1, null, null);
		// The song sits in CD1 under Artist; with no image in either folder the lookup returns
		// null, and once folder.png is in the parent, that is returned.
		assertNull(SimPlaySrv.findCoverPath(song(song)));
		image(artist, "folder.png", 2, Color.BLUE);
		assertEquals(new File(artist, "folder.png").getPath(), SimPlaySrv.findCoverPath(song(song)));
	}
}
