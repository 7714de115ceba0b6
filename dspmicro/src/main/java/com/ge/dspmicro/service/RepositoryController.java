/*
 * Serves GET /repository as HTML by handing each request straight to the injected git repository
 * bean, whose showRepo text becomes the response body unchanged.
 */
package com.ge.dspmicro.service;

import com.ge.dspmicro.gitrepository.IGitRepository;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.MediaType;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RestController;

/**
 * Shows the content of the git repository.
 */
@RestController
public class RepositoryController {

    private IGitRepository gitRepository;

    /**
     * Constructor injection: Spring supplies the IGitRepository bean, and the controller keeps no
     * other state.
     */
    @Autowired
    public RepositoryController(IGitRepository gitRepository) {
        this.gitRepository = gitRepository;
    }

    @RequestMapping(value = "/repository", method = RequestMethod.GET, produces = MediaType.TEXT_HTML_VALUE)
    public String showRepo() {
        return gitRepository.showRepo();
    }
}
