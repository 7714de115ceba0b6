package com.ge.dspmicro.service.deviceconfig;

import com.ge.dspmicro.service.deviceconfig.model.FileInfo;
import com.ge.dspmicro.service.exception.RestServiceException;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;

import org.apache.commons.lang.StringEscapeUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;
import org.springframework.web.multipart.MultipartFile;

/**
 * Presents an API to upload and download configuration files.
 *
 */

@Component
public class ConfigManagementService {
	
	static final Logger logger = LoggerFactory.getLogger(ConfigManagementService.class);

	/**
	 * Saves the uploaded file under the destination directory defined by the root path.
	 * 
     * @param rootPath  root to the destination folder
	 * @param destDir   sub-directory under the rootPath
	 * @param destFileName	name of the upload file
	 * @param uploadFile	the file to upload
	 * @return File info of the uploaded file
	 */
	public FileInfo uploadConfig(Path rootPath, String destDir, String destFileName, MultipartFile uploadFile) {
		
		// An empty upload is rejected before any path is checked.
		if (!uploadFile.isEmpty()) {
			File tmpFile = null;
			try {
				// destDir must be non-blank and resolve under rootPath; a null folder gets its own
				// message that names the file instead.
				if(!validateFolder(rootPath, destDir)) {
					if (destDir == null) {
					    throw RestServiceException.createInvalidNameException(logger, null, 
					            "Device.config.upload.missing.dest.folder.error", destFileName);
					}
					throw RestServiceException.createInvalidNameException(logger, null, 
                        "Device.config.invalid.dest.folder.error", destDir);
				}

				// The folder name is HTML-escaped before resolving, so a name with characters such
				// as & maps to its escaped form on disk; downloadConfig escapes the same way so
				// both find the same folder.
				Path destFolder = rootPath.resolve(StringEscapeUtils.escapeHtml(destDir));
				File destFile = destFolder.resolve(destFileName).toFile();
				// Rejects file names that leave the folder, such as "../x", or that resolve to the
				// folder itself.
				if (!isInsideFolder(destFolder, destFile)) {
					throw new IOException("Invalid file name: " + destFileName);
				}
				
				// Content is written to a temp file in the destination folder, on the same file
				// system, and then moved into place, so the destination never holds a partly
				// written file.
                if (!destFolder.toFile().exists()) {
                    destFolder.toFile().mkdirs();
                }
				tmpFile = File.createTempFile(destFileName + "-upload", null, destFolder.toFile());
				uploadFile.transferTo(tmpFile);				
				Files.move(tmpFile.toPath(), destFile.toPath(),
				        StandardCopyOption.REPLACE_EXISTING,
						StandardCopyOption.ATOMIC_MOVE);
			
				return new FileInfo(destFile.getName(), destFile.length(), destFile.lastModified());

			} catch (RestServiceException e) {
				throw e;
			} catch (Exception e) {
                // Every other failure in the try block is rewrapped here as an unexpected upload
                // error.
                throw RestServiceException.createUnexpectedErrorException(logger, e, 
                        "Device.config.upload.error", destFileName, e.getMessage());
			} finally {
				// Nothing is left behind when the transfer or the move fails.
				if (tmpFile != null) {
					tmpFile.delete();
				}
			}
		} else {
            throw RestServiceException.createUnexpectedErrorException(logger, null, 
                    "Device.config.upload.missing.content.error", StringEscapeUtils.escapeHtml(destDir));
		}
	}
	
	/**
	 * Creates and returns a File based on the root configuration folder, then destination
	 * directory, and the file name
	 * 
	 * @param rootDir  root location
	 * @param destDir  sub-directory under rootDir
	 * @param destFileName  name of the file
	 * @return file to download
	 */
	public File downloadConfig(Path rootDir, String destDir, String destFileName) {			
		
		try {
			if (!validateFolder(rootDir, destDir)) {
				if (destDir == null) {
				    throw RestServiceException.createInvalidNameException(logger, null, 
				            "Device.config.download.missing.dest.folder.error", destFileName);
				}
                throw RestServiceException.createInvalidNameException(logger, null, 
                        "Device.config.invalid.dest.folder.error", destDir);
			}
		} catch (IOException e1) {
            throw RestServiceException.createUnexpectedErrorException(logger, e1, 
                    "Device.config.download.error", destFileName, e1.getMessage());
		}
		
		// A blank file name would resolve to the folder itself, so it is rejected with its own
		// message first.
		if (destFileName == null || destFileName.trim().isEmpty()) {
		    throw RestServiceException.createUnexpectedErrorException(logger, null, 
                    "Device.config.download.missing.filename.error", 
                    StringEscapeUtils.escapeHtml(destDir));
		}
			
		Path destFolder = rootDir.resolve(StringEscapeUtils.escapeHtml(destDir));
		File destFile = destFolder.resolve(destFileName).toFile();
		try {
			if (!isInsideFolder(destFolder, destFile)) {
				throw RestServiceException.createUnexpectedErrorException(logger, null, 
				        "Device.config.download.error", destFileName, "Invalid file name");
			}
		} catch (IOException e2) {
            throw RestServiceException.createUnexpectedErrorException(logger, e2, 
                    "Device.config.download.error", destFileName, e2.getMessage());
		}
			
		// Existence of the file is not checked here.
		return destFile;		
	}

	/**
	 * Checks that the file resolves to a location under the folder.
	 */
	private boolean isInsideFolder(Path folder, File file) throws IOException {
		Path parent = folder.toFile().getCanonicalFile().toPath();
		Path child = file.getCanonicalFile().toPath();
		// The folder itself does not count as being inside it.
		return child.startsWith(parent) && !child.equals(parent);
	}

	/**
	 * Checks that the folder is given and resolves to a location under configRoot.
	 */
	private boolean validateFolder(Path configRoot, String folder) throws IOException {
		if (folder == null || folder.trim().isEmpty()) {
			return false;
		}
		
		String subPath = configRoot.resolve(folder).toFile().getCanonicalPath();		
		String parentPath = configRoot.toFile().getCanonicalPath();
		
		// Canonical paths resolve ".." segments and symlinks before the comparison, which is made
		// name by name, so a sibling whose name begins with the root's name is not inside it.
		return Paths.get(subPath).startsWith(parentPath);
	}
}
