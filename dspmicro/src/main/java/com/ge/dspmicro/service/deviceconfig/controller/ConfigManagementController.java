/*
 * Serves upload and download of per-device configuration files kept in a git working tree. Each
 * request first runs the inherited service check, then pulls the repository, HTML-escapes the
 * device id and file name, and hands them with the repository root to ConfigManagementService.
 * Upload pushes the repository once the service has written the file; download only reads, so it
 * never pushes. A missing file on download becomes a RestServiceException with the no-such-file
 * code.
 */
package com.ge.dspmicro.service.deviceconfig.controller;

import com.ge.dspmicro.gitrepository.IGitRepository;
import com.ge.dspmicro.service.ConfigBaseController;
import com.ge.dspmicro.service.deviceconfig.ConfigManagementService;
import com.ge.dspmicro.service.deviceconfig.IDeviceConfigRest;
import com.ge.dspmicro.service.deviceconfig.model.FileInfo;
import com.ge.dspmicro.service.exception.RestServiceException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;

import org.apache.commons.lang.StringEscapeUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.io.InputStreamResource;
import org.springframework.http.HttpHeaders;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.multipart.MultipartFile;

@RestController
@RequestMapping(IDeviceConfigRest.PATH)
public class ConfigManagementController extends ConfigBaseController {

	static final Logger logger = LoggerFactory.getLogger(ConfigManagementController.class);
	
	private ConfigManagementService configManagementService;

	@Autowired
	public ConfigManagementController(IGitRepository gitRepo, ConfigManagementService service) {
		super(gitRepo);
		this.configManagementService = service;
	}

	@RequestMapping(method = RequestMethod.POST, consumes=MediaType.MULTIPART_FORM_DATA_VALUE, produces={MediaType.APPLICATION_JSON_VALUE})
	@ResponseBody
	public FileInfo uploadConfig(@RequestParam(IDeviceConfigRest.DEVICE_ID) String deviceId,
			@RequestParam(IDeviceConfigRest.FILE) MultipartFile uploadFile) {
		
		// Runs the base-class check before any repository access, so a failing check stops the
		// request before pull.
		deviceConfigRestServiceCheck();

		// Pulling first makes the service write into an up-to-date tree, which keeps the later
		// push from being based on stale history.
		this.getGitRepository().pull();

		// Both names are escaped before use as path parts, so "a&b.xml" reaches the service as
		// "a&amp;b.xml"; a download must be requested with the raw name to find the same file.
		String destFileName = StringEscapeUtils.escapeHtml(uploadFile.getOriginalFilename());
		String destDir = StringEscapeUtils.escapeHtml(deviceId);
		
		FileInfo fileInfo = configManagementService.uploadConfig(getRepoRoot(), destDir, destFileName, uploadFile);

		// Reached only when the service returns normally; an exception from uploadConfig
		// propagates and leaves the change unpushed.
		this.getGitRepository().push();
		return fileInfo;
	}
	
	/**
	 * The ".+" pattern on {file} keeps the whole segment, so "config.json" is not cut to "config"
	 * by Spring's suffix matching.
	 */
	@RequestMapping(value = IDeviceConfigRest.DEVICES_PATH + "/{deviceid}" + IDeviceConfigRest.FILES_PATH + "/{file:.+}", method = RequestMethod.GET)
	public ResponseEntity<InputStreamResource> downloadConfig(@PathVariable(value = IDeviceConfigRest.DEVICE_ID) String deviceId,
			@PathVariable(value = IDeviceConfigRest.FILE) String configFile) {
		
		deviceConfigRestServiceCheck();
		
		this.getGitRepository().pull();
		
		String destFileName = StringEscapeUtils.escapeHtml(configFile);
		String destDir = StringEscapeUtils.escapeHtml(deviceId);
		
		File downloadFile = configManagementService.downloadConfig(getRepoRoot(), destDir, destFileName);
		
		HttpHeaders headers = new HttpHeaders();
		// These three headers stop clients and proxies from serving an old copy after the
		// repository changes.
		headers.add(HttpHeaders.CACHE_CONTROL, "no-cache, no-store, must-revalidate");
		headers.add(HttpHeaders.PRAGMA, "no-cache");
		headers.add(HttpHeaders.EXPIRES, "0");

		try {
			// The stream is opened only here, so a file that vanished after the service returned
			// still maps to the missing-file error below, reported with the escaped name.
			return ResponseEntity.ok().headers(headers).contentLength(downloadFile.length())
					.contentType(MediaType.APPLICATION_OCTET_STREAM)
					.body(new InputStreamResource(new FileInputStream(downloadFile)));
		} catch (FileNotFoundException e) {
			throw RestServiceException.createFileMissingException(logger, e, "Device.config.download.missing.file", destFileName);
		}
	}

}
