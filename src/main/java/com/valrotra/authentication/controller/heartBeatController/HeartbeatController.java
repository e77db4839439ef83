/*
 * Exposes two service endpoints: a liveness probe that logs and returns fixed text, and a shutdown
 * endpoint that closes the Spring application context only when the gateway configuration permits
 * remote shutdown.
 */
package com.valrotra.authentication.controller.heartBeatController;

import com.valrotra.authentication.util.BapiGatewayConfig;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.SpringApplication;
import org.springframework.context.ApplicationContext;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
public class HeartbeatController {
	
	private static Logger LOGGER = LogManager.getLogger(HeartbeatController.class);
	
	@Autowired
	private ApplicationContext appContext;
	
	@RequestMapping("/heartbeat")
	public String heartbeat() {
		LOGGER.info("Heartbeat checked!");
		return "I am up!";
	}

	@RequestMapping("/shutdown")
	public void initiateShutdown() {
		LOGGER.info("Shutdown called!");
		// When the flag is off, the call only logs and returns an empty response.
		if(BapiGatewayConfig.isAllowedRemoteShutdown()) {
			SpringApplication.exit(appContext, () -> 0);
		}
	}

}
