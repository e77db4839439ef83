/*
 * Empty abstract base that ties AbstractController to the ReportViewerController contract.
 */
package com.valrotra.authentication.controller.reportViewerController;

import com.valrotra.authentication.controller.AbstractController;

public abstract class AbsReportViewerController extends AbstractController implements ReportViewerController {

	
}
