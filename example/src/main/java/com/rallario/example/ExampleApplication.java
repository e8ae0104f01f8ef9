/*
 * Starts the Spring Boot app, scanning all of com.rallario so classes under com.rallario.common
 * are registered too.
 */
package com.rallario.example;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;

@SpringBootApplication(scanBasePackages = "com.rallario")
public class ExampleApplication {

	public static void main(String[] args) {
		SpringApplication.run(ExampleApplication.class, args);
	}
}
