/*
 * Base for validation controllers that picks the entry files to validate from an uploaded zip. It
 * extracts the zip through the inherited extractZip and prefers inline-XBRL pages (xhtml, html,
 * htm) among the top-level entries. Failing that, it falls back to a single .xbrl file or to the
 * zip itself, and it returns all choices as one comma-joined string.
 */
package com.valrotra.authentication.controller.validationController;

import com.valrotra.authentication.controller.AbstractController;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;

public abstract class AbstractValidationController extends AbstractController implements ValidationController {
	protected static final String ERROR_COUNT_HEADER = "errorCount";
	protected static final String WARNING_COUNT_HEADER = "warningCount"; 
			
	private final boolean isXBRLExt(String extension) {
		return extension.equalsIgnoreCase("xml") || extension.equalsIgnoreCase("xbrl");
	}

	private final boolean isIXBRLExt(String extension) {
		return extension.equalsIgnoreCase("xhtml") || extension.equalsIgnoreCase("html") || extension.equalsIgnoreCase("htm");
	}

	protected String identifyInputFromUploadedZip(File uploadedZip) throws IOException {
		// A nanoTime string is the second argument to extractZip, and the returned path is the
		// directory scanned; listFiles checks only its direct children, not subfolders.
		File extractedZipDir = new File(extractZip(uploadedZip, System.nanoTime()+"", null));
		List<String> filePaths = new ArrayList<>();
		for(File f: extractedZipDir.listFiles()) {
			String fname = f.getName();
			// Takes the text after the last dot; a name with no dot yields the whole name, e.g.
			// "README" stays "README" and matches no extension.
			String ext = fname.substring(fname.lastIndexOf(".")+1, fname.length());
			if(isIXBRLExt(ext)) {
				// Keeps the path relative to the extraction directory by cutting its URL prefix,
				// e.g. dir file:/tmp/x/ and file file:/tmp/x/a.xhtml give a.xhtml.
				filePaths.add(StringUtils.substringAfter(f.toURI().toURL().toString(),
						extractedZipDir.toURI().toURL().toString()));
			}
		}
		if(filePaths.isEmpty()) {
			for(File f: extractedZipDir.listFiles()) {		
				String fname = f.getName();
				String ext = fname.substring(fname.lastIndexOf(".")+1, fname.length());
				if(ext.equalsIgnoreCase("xbrl")) {
					filePaths.add(StringUtils.substringAfter(f.toURI().toURL().toString(),
							extractedZipDir.toURI().toURL().toString()));
				}
			}
			// Two or more .xbrl files are rejected as ambiguous; with none, the zip's own absolute
			// URL is used instead of a relative path.
			if(filePaths.size() > 1) {
				throw new RuntimeException("More than one .xbrl file found in uploaded zip!");
			}else if(filePaths.size() == 0) {
				filePaths.add(uploadedZip.toURI().toURL().toString());
			}
			if(filePaths.isEmpty()) {
				throw new RuntimeException("No .xbrl | .xhtml | .html | .htm file found in uploaded zip!");
			}		
		}
		// Several inline pages give e.g. "a.xhtml,b.html"; the fallback branch always leaves
		// exactly one entry.
		return filePaths.stream().collect(Collectors.joining(","));
	}
}
