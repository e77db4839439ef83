/*
 * Empty abstract base that combines AbstractController with the UtilityController contract.
 */
package com.valrotra.authentication.controller.utilityController;

import com.valrotra.authentication.controller.AbstractController;

public abstract class AbstractUtilityController extends AbstractController implements UtilityController{


}
