/*
 * Servlet filter that puts a fixed set of CORS headers on every response, then either ends an
 * OPTIONS request with 200 at once or passes any other request down the chain.
 */
package com.ge.predix.filter;

import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.http.HttpMethod;

/**
 * Adds the CORS headers to every response and answers a preflight OPTIONS request itself, so
 * nothing behind it can reject the preflight.
 */
public class CORSFilter implements Filter {

    @Override
    public void init(FilterConfig filterConfig) throws ServletException {
    }

    @Override
    public void doFilter(ServletRequest req, ServletResponse res, FilterChain chain)
            throws IOException, ServletException {
        HttpServletRequest request = (HttpServletRequest) req;
        HttpServletResponse response = (HttpServletResponse) res;
        // The headers are set before the chain runs, so they are on the response even when a later
        // filter or controller answers with an error.
        response.setHeader("Access-Control-Allow-Origin", "*");
        response.setHeader("Access-Control-Allow-Methods", "GET, POST, PUT, PATCH, DELETE, OPTIONS");
        response.setHeader("Access-Control-Allow-Headers", "Content-Type, Authorization, X-Broker-Api-Version");
        response.setHeader("Access-Control-Max-Age", "3600");

        // Every OPTIONS request stops here with an empty 200, preflight or not, so no later filter
        // or version check sees it; init and destroy have nothing to do.
        if (HttpMethod.OPTIONS.matches(request.getMethod())) {
            response.setStatus(HttpServletResponse.SC_OK);
            return;
        }
        chain.doFilter(req, res);
    }

    @Override
    public void destroy() {
    }
}
