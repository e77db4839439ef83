/*
 * Empty base class that error controllers extend to share the ErrorController type.
 */
package com.valrotra.authentication.controller.errorController;

public class AbstrcatErrorController implements ErrorController{

}
