/*
 * Registers another default RestTemplate bean, this one named restTemplate after its method,
 * alongside the application's getRestTemplate bean.
 */
package com.valrotra.authentication.config;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.web.client.RestTemplate;

@Configuration
public class MicroserviceConfig {
	@Bean
	public RestTemplate restTemplate() {
		return new RestTemplate();
	}
}
