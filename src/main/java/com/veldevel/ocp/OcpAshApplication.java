/*
 * Starts the Spring Boot application with scheduling turned on, so @Scheduled methods such as the
 * schedule runner and the expired-report clean-up fire.
 */
package com.veldevel.ocp;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.scheduling.annotation.EnableScheduling;

@EnableScheduling
@SpringBootApplication
public class OcpAshApplication {

    public static void main(String[] args) {
        SpringApplication.run(OcpAshApplication.class, args);
    }
}
