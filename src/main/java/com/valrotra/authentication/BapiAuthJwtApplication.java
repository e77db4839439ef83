/*
 * Starts the Spring Boot application and registers a RestTemplate bean with default settings,
 * named getRestTemplate after its method.
 */
package com.valrotra.authentication;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.context.annotation.Bean;
import org.springframework.web.client.RestTemplate;

/**
 * Component scanning begins at this class's package, covering every subpackage below it.
 */
@SpringBootApplication
public class BapiAuthJwtApplication {

  public static void main(String[] args) {
    SpringApplication.run(BapiAuthJwtApplication.class, args);
  }
  @Bean
  public RestTemplate getRestTemplate() {
    return new RestTemplate();
  }
}
