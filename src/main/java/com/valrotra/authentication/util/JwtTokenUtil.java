package com.valrotra.authentication.util;

import io.jsonwebtoken.Jwts;
import io.jsonwebtoken.security.Keys;

import java.nio.charset.StandardCharsets;
import java.security.Key;
import java.util.Date;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Signs and reads the callers' JWTs, keyed by the project constant jwt.secret and valid for
 * jwt.validity.sec seconds.
 */
@Component
public class JwtTokenUtil {

	@Autowired
	private BapiGatewayConfig bapiGatewayConfig;

	private Key getSigningKey() {
		return Keys.hmacShaKeyFor(bapiGatewayConfig.getJWTSecretKey().getBytes(StandardCharsets.UTF_8));
	}

	public String generateToken(String username) {
		long now = System.currentTimeMillis();
		long validityMillis = Long.parseLong(bapiGatewayConfig.getJWTValidityTime()) * 1000;
		return Jwts.builder().setSubject(username).setIssuedAt(new Date(now))
				.setExpiration(new Date(now + validityMillis)).signWith(getSigningKey()).compact();
	}

	/**
	 * Throws a JwtException when the token is malformed, wrongly signed or expired.
	 */
	public String getUsernameFromToken(String token) {
		return Jwts.parserBuilder().setSigningKey(getSigningKey()).build().parseClaimsJws(token).getBody()
				.getSubject();
	}

}
