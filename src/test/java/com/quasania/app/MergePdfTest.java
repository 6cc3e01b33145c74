/*
 * Runs MergePdf.main end to end on a background thread, finds each Swing file chooser it shows and
 * drives it on the event thread. The security manager turns System.exit into a SecurityException
 * whose message, such as "exit 0", lands in thrown. Each test must call open, then save if the
 * Open dialog was approved, then ended, which waits for the thread before thrown or merged.pdf in
 * the temporary folder is checked.
 */
package com.quasania.app;

import static org.junit.Assert.*;

import java.awt.Window;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.security.Permission;

import javax.swing.*;
import javax.swing.plaf.basic.BasicFileChooserUI;

import org.apache.pdfbox.pdmodel.*;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.junit.*;
import org.junit.rules.TemporaryFolder;

public class MergePdfTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	private Throwable thrown;
	private Thread main;

	@Before
	public void setUp() {
		// checkPermission is empty so every other permission is allowed; only exit is stopped,
		// which keeps the test JVM running.
		System.setSecurityManager(new SecurityManager() {
			public void checkPermission(Permission p) {}
			public void checkExit(int status) {
				throw new SecurityException("exit " + status);
			}
		});
	}

	@After
	public void tearDown() {
		System.setSecurityManager(null);
	}

	private File pdf(String name, float width) throws Exception {
		File f = tmp.newFile(name);
		try (PDDocument d = new PDDocument()) {
			d.addPage(new PDPage(new PDRectangle(width, 100)));
			d.save(f);
		}
		return f;
	}

	// Runs main, answers its Open dialog with the files and returns the Save dialog, if any.
	private JFileChooser open(boolean approve, File... files) throws Exception {
		main = new Thread(() -> {
			try {
				MergePdf.main(null);
			} catch (Throwable t) {
				// The thread writes this before it ends, and ended reads it only after join.
				thrown = t;
			}
		});
		main.start();
		JFileChooser c = chooser();
		SwingUtilities.invokeAndWait(() -> {
			c.setSelectedFiles(files);
			if (approve) c.approveSelection();
			else c.cancelSelection();
		});
		return approve ? chooser() : null;
	}

	private JFileChooser chooser() throws Exception {
		// Polls 200 times at 50 ms, about ten seconds, and returns null if no dialog shows; the
		// chooser is taken as the dialog's first content component.
		for (int i = 0; i < 200; i++, Thread.sleep(50))
			for (Window w : Window.getWindows())
				if (w.isShowing() && w instanceof JDialog)
					return (JFileChooser) ((JDialog) w).getContentPane().getComponent(0);
		return null;
	}

	private void save(JFileChooser c) throws Exception {
		SwingUtilities.invokeAndWait(() -> ((BasicFileChooserUI) c.getUI()).getApproveSelectionAction().actionPerformed(null));
	}

	private File ended() throws Exception {
		main.join(10000);
		assertFalse("main still runs", main.isAlive());
		return new File(tmp.getRoot(), "merged.pdf");
	}

	@Test
	public void mergesPagesInPathnameOrder() throws Exception {
		// 2.pdf is 20 wide and 10.pdf is 10 wide, so page 0 being 10 wide means names sort as
		// text, not numbers.
		save(open(true, pdf("2.pdf", 20), pdf("10.pdf", 10)));
		try (PDDocument d = PDDocument.load(ended())) {
			assertEquals("exit 0", thrown.getMessage());
			assertEquals(2, d.getNumberOfPages());
			assertEquals(10, d.getPage(0).getMediaBox().getWidth(), 0);
			assertEquals(20, d.getPage(1).getMediaBox().getWidth(), 0);
		}
	}

	@Test
	public void fileThatWillNotOpenThrowsBeforeWriting() throws Exception {
		// b.pdf holds plain text, so loading fails with an IOException.
		save(open(true, pdf("a.pdf", 10), Files.write(tmp.newFile("b.pdf").toPath(), "text".getBytes()).toFile()));
		assertFalse(ended().exists());
		assertTrue(thrown instanceof IOException);
	}

	@Test
	public void cancellingWritesNothing() throws Exception {
		File a = pdf("a.pdf", 10);
		open(false, a);
		assertFalse(ended().exists());
		assertEquals("exit 0", thrown.getMessage());
		thrown = null;
		// Approves the Open dialog this time, then cancels the Save dialog.
		SwingUtilities.invokeAndWait(open(true, a)::cancelSelection);
		assertFalse(ended().exists());
		assertEquals("exit 0", thrown.getMessage());
	}
}
