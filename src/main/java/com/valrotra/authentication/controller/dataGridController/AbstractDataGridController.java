/*
 * Combines the shared controller base with the data grid contract, adding nothing itself.
 */
package com.valrotra.authentication.controller.dataGridController;

import com.valrotra.authentication.controller.AbstractController;

public abstract class AbstractDataGridController extends AbstractController implements DataGridController {
	
}
