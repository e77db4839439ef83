/*
 * Checks how BushchatValidationController picks the validation input from an uploaded zip by
 * calling identifyInputFromUploadedZip directly on an instance built without Spring. Each test
 * builds a temporary archive with the zip helper and asserts the chosen entry name, the refusal,
 * or the fallback to the archive's own URL.
 */
package com.valrotra.authentication.controller.validationController;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.jupiter.api.Test;

class IdentifyInputFromUploadedZipTests {

	private final BushchatValidationController controller = new BushchatValidationController();

	/**
	 * Writes one single-byte entry per name into a new temp file, so the archives differ only in
	 * entry names; closing the stream writes the zip directory before the file is read.
	 */
	private static File zip(String... names) throws IOException {
		File file = File.createTempFile("upload", ".zip");
		try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(file))) {
			for (String name : names) {
				zip.putNextEntry(new ZipEntry(name));
				zip.write(1);
			}
		}
		return file;
	}

	@Test
	void inlineFilesComeBeforeTheXbrl() throws IOException {
		assertEquals("report.xhtml", controller.identifyInputFromUploadedZip(zip("report.xhtml", "a.xbrl", "notes.txt")));
	}

	@Test
	void aLoneXbrlIsTheInput() throws IOException {
		assertEquals("a.xbrl", controller.identifyInputFromUploadedZip(zip("a.xbrl", "notes.txt")));
	}

	@Test
	void twoXbrlFilesAreRefused() throws IOException {
		File upload = zip("a.xbrl", "b.xbrl");
		assertThrows(RuntimeException.class, () -> controller.identifyInputFromUploadedZip(upload));
	}

	@Test
	void withNeitherTheUploadsUrlIsTheInput() throws IOException {
		File upload = zip("notes.txt");
		assertEquals(upload.toURI().toURL().toString(), controller.identifyInputFromUploadedZip(upload));
	}

}
