/*
 * Points Spring component scanning at the com.valrotra.authentication.jwt.model package.
 */
package com.valrotra.authentication.config;

import org.springframework.context.annotation.ComponentScan;

@ComponentScan("com.valrotra.authentication.jwt.model")
public class ModelConfig {

}
