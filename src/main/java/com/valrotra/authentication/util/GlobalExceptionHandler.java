/*
 * Catches requests that match no controller mapping, logs the requested URL and answers the shared
 * error response generator's 404 JSON.
 */
package com.valrotra.authentication.util;

import com.valrotra.authentication.response.error.BushchatErrorResponseGenerator;

import javax.servlet.http.HttpServletResponse;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.ControllerAdvice;
import org.springframework.web.bind.annotation.ExceptionHandler;
import org.springframework.web.servlet.NoHandlerFoundException;

@ControllerAdvice
public class GlobalExceptionHandler {
    private static Logger LOGGER = LogManager.getLogger(GlobalExceptionHandler.class);

    @Autowired
    protected BushchatErrorResponseGenerator bushchatErrorResponseGenerator;

    @ExceptionHandler(NoHandlerFoundException.class)
    public ResponseEntity<?> handleNotFoundError(HttpServletResponse response, NoHandlerFoundException ex) {
        LOGGER.error("URL not found " + ex.getRequestURL());
        return bushchatErrorResponseGenerator.prepareErrorResponse(HttpStatus.NOT_FOUND.value(), null);
    }
}
