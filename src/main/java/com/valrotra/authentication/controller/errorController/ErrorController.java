/*
 * Empty marker interface giving error controllers one common type.
 */
package com.valrotra.authentication.controller.errorController;

public interface ErrorController {

}
