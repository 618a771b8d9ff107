package com.lorrilix.libraries.common.iresource;

import com.google.inject.Inject;
import com.lorrilix.libraries.common.CommonLibraryException;
import com.lorrilix.libraries.util.io.FileUtil;
import com.lorrilix.libraries.util.nio.FileUtilNio;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.jobs.IJobManager;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.sphinx.platform.IExtendedPlatformConstants;
import org.osgi.framework.Bundle;

/**
 * Helpers that copy files and create or delete folders for one workspace project. Disk work goes
 * through java.nio against projectPath, so the workspace only sees the changes after a refresh.
 */
public class IResourceUtil {

	/**
	 * Injection uses the no-arg constructor and leaves projectPath null until initProjectPath
	 * runs. Methods that resolve against projectPath then throw NullPointerException.
	 */
	@Inject
	private IProject project;

	protected Path projectPath;

	public IResourceUtil() {

	}

	/**
	 * Initialize instance of Helper class.
	 *
	 * @param project
	 *            The project the Helper class is based on; must not be null.
	 */
	public IResourceUtil(IProject project) {
		if (project == null) {
			throw new IllegalArgumentException("The project must not be null.");
		}
		this.project = project;
		initProjectPath();
	}

	protected IResourceUtil initProjectPath() {
		// A project that does not exist yet has no location URI, so projectPath stays unset.
		// createProject calls this again once the project exists.
		if (project != null && project.getLocationURI() != null) {
			projectPath = Paths.get(getProject().getLocationURI());
		}
		return this;
	}

	public static IResourceUtil createProject(String projectName) {
		IProject project = ResourcesPlugin.getWorkspace().getRoot()
				.getProject(projectName);
		// Any existing project with this name is removed first, so the returned project always
		// starts empty.
		delete(project);
		return new IResourceUtil(project).createProject();
	}

	protected IResourceUtil createProject() {
		try {
			// Create must come before open, and the location is only read afterwards because it is
			// assigned on creation.
			project.create(new NullProgressMonitor());
			project.open(new NullProgressMonitor());
			initProjectPath();
			return this;
		} catch (CoreException e) {
			throw new CommonLibraryException(
					"Error while initialize IResourceUtil !", e);
		}
	}

	/**
	 *
	 * @return The project on which the Helper class is based.
	 */
	public IProject getProject() {
		return project;
	}

	/**
	 * Copy a directory to IFolder.
	 *
	 * @param sourcePath
	 *            The directory to copy.
	 * @param targetFolder
	 *            The IFolder that will contain all files and sub-folder from
	 *            the sourcePath parameter.
	 */
	public void copyDirectoryToIFolder(Path sourcePath, IFolder targetFolder) {
		createIFolder(targetFolder);
		Path target = Paths.get(targetFolder.getLocationURI());
		FileUtilNio.copyDir(sourcePath, target);
	}

	/**
	 * Copy a Folder to another folder.
	 *
	 * @param sourcePath
	 *            The directory to copy as a String-Path.
	 * @param targetFolder
	 *            The name of the relative folder inside the project that will
	 *            contain all files and sub-folder from the sourcePath parameter.
	 */
	public void copyDirectoryToIFolder(String sourcePath, String targetFolder) {
		copyDirectoryToIFolder(Paths.get(sourcePath), targetFolder);
	}

	/**
	 * Copy a Folder to another folder.
	 *
	 * @param sourcePath
	 *            The directory to copy.
	 * @param targetFolder
	 *            The name of the relative folder inside the project
	 */
	public void copyDirectoryToIFolder(Path sourcePath, String targetFolder) {
		Path target = _createFolder(targetFolder);
		FileUtilNio.copyDir(sourcePath, target);
	}

	/**
	 * Copy a file to any folder, which could located (-> ".." ) out side of the
	 * given project folder
	 *
	 * @param sourceFile
	 *            path to single file
	 * @param targetNotFolderInProjectFolder
	 *            to which the file will be added. Path could be relative to the
	 *            project -> "fubar" or outside of it -> "../sibling/fubar"
	 * @return new single file path
	 */
	public Path copyFileToAnyFolder(Path sourceFile,
			String targetNotFolderInProjectFolder) {
		Path result;
		// Only a leading ".." counts as outside. "a/../../b" is handled as a folder inside the
		// project.
		if (isOutsideOfProject(targetNotFolderInProjectFolder)) {
			// Resolved against the project directory, without normalisation.
			Path target = _createFolderOutsideOfProject(targetNotFolderInProjectFolder);
			result = target.resolve(sourceFile.getFileName());
			FileUtilNio.copyFile(sourceFile, result);
		} else {
			result = copyFileToIFolder(sourceFile,
					targetNotFolderInProjectFolder);
		}
		return result;
	}

	/**
	 * Copy a File to IFolder.
	 *
	 * @param sourceFile
	 *            The file to copy.
	 * @param targetFolder
	 *            The IFolder that will contain the src file.
	 * @return Path of the copied file
	 */
	public Path copyFileToIFolder(Path sourceFile, IFolder targetFolder) {
		createIFolder(targetFolder);
		Path target = Paths.get(targetFolder.getLocationURI())
				.resolve(sourceFile.getFileName());
		FileUtilNio.copyFile(sourceFile, target);
		return target;
	}

	/**
	 * Copy a File to IFolder.
	 *
	 * @param sourceFile
	 *            The file to copy.
	 * @param targetFolderInProject
	 *            The name of the relative folder inside the project that will
	 *            contain the src file.
	 * @return Path of the copied file
	 */
	public Path copyFileToIFolder(Path sourceFile, String targetFolderInProject) {
		createIFolder(targetFolderInProject);
		// Resolved against projectPath, where createIFolder(String) has just created the folder.
		Path target = projectPath.resolve(targetFolderInProject)
				.resolve(sourceFile.getFileName());
		FileUtilNio.copyFile(sourceFile, target);
		return target;
	}

	/**
	 * Copy a File to inside a folder of the project with a specific name.
	 *
	 * @param targetFileName
	 *            The file name with relative path that will be used as a
	 *            destination inside the project.
	 * @param fin
	 *            The stream providing the content to copy.
	 * @return Path of Created Resource
	 */
	public Path copyFileToIFolder(String targetFileName, InputStream fin) {
		// Uses the project's current location rather than projectPath.
		Path target = Paths
				.get(project.getLocation().toOSString())
				.resolve(targetFileName);
		// Parent folders come first. Files.copy without options fails if the target exists, and
		// that failure is wrapped. The stream is not closed here; the caller owns it.
		_createFolder(target.getParent(), targetFileName);
		try {
			Files.copy(fin, target);
		} catch (IOException e) {
			throw new CommonLibraryException(e);
		}
		return target;
	}

	/**
	 * Copy a resource from the plugin bundle to inside a project folder. Needed
	 * by generators if the templates and the resources are not free accessible.
	 *
	 * @param resourceName
	 *            The name of the resource within the bundle.
	 * @param destFolder
	 *            The relative project folder for the resource. Examples: "dest"
	 *            will place the resource into the project folder "dest" with
	 *            the same name as the original resource.
	 * @param bundle
	 *            The bundle containing the resource.
	 * @return Path of the copied resource
	 */
	public Path copyResourceToIFolder(String resourceName, String destFolder,
			Bundle bundle) {
		URL url = bundle.getResource(resourceName);
		// Closes the bundle stream after the copy, also on failure.
		try (InputStream in = url.openStream();) {
			// The destination keeps only the resource's file name. For example, "templates/a.txt"
			// with "dest" becomes "dest/a.txt".
			return copyFileToIFolder(Paths.get(destFolder)
					.resolve(Paths.get(resourceName).getFileName()).toString(),
					in);
		} catch (IOException e) {
			throw new CommonLibraryException(e);
		}
	}

	/**
	 * Copy a resource from the plugin bundle to inside a any folder -> Project or out side of the project. Needed by generators if the
	 * templates and the resources are not free accessible.
	 *
	 * @param resourceName
	 *            The name of the resource within the bundle.
	 * @param destFolder
	 *            The folder for the resource, relative to the project. Examples:
	 *            "dest" will place the resource into the project folder "dest"
	 *            with the same name as the original resource.
	 * @param bundle
	 *            The bundle containing the resource.
	 * @return Path of the copied resource
	 */
	public Path copyResourceToAnyFolder(String resourceName, String destFolder,
			Bundle bundle) {
		URL url = bundle.getResource(resourceName);
		try (InputStream in = url.openStream();) {
			return copyFileToIFolder(Paths.get(destFolder)
					.resolve(Paths.get(resourceName).getFileName()).toString(),
					in);
		} catch (IOException e) {
			throw new CommonLibraryException(e);
		}
	}

	/**
	 * Copy a resource from a plugin bundle to the same relative folder inside
	 * the project.
	 *
	 * @param resourceName
	 *            The name of the resource within the bundle.
	 * @param bundle
	 *            The bundle containing the resource.
	 * @return Path of the copied resource
	 */
	public Path copyResourceToIFolder(String resourceName, Bundle bundle) {
		String destFolder = resolvePath(resourceName);
		return copyResourceToIFolder(resourceName, destFolder, bundle);
	}

	/**
	 * helper mehtod to resolve the path relative to the provide resource path
	 *
	 * @param resourceName
	 *            The resource path.
	 * @return the parent folder of the resource, or "" (the project's root) if it has none
	 */
	public String resolvePath(String resourceName) {
		Path path = Paths.get(resourceName);
		String result;
		// For example, "templates/x/a.txt" gives "templates/x".
		if (path.getNameCount() <= 1) {
			result = "";
		} else {
			result = path.getParent().toString();
		}
		return result;
	}

	/**
	 * Create a new IFolder in this project.
	 *
	 * @param path
	 *            Path pointing to the folder.
	 */
	public IFolder createIFolder(String path) {
		IFolder result = project.getFolder(path);
		// The folder is made on disk, not through the workspace, so the returned handle's exists()
		// can stay false until a refresh.
		if (result == null || !result.exists()) {
			_createFolder(path);
			result = project.getFolder(path);
		}
		return result;
	}

	/**
	 * Create a list new IFolder in this project.
	 *
	 * @param paths
	 *            Paths pointing to the folders.
	 */
	public List<IFolder> createIFolders(String... paths) {
		// Null results are left out, so the list can be shorter than paths.
		List<IFolder> result = new ArrayList<IFolder>(paths.length);
		for (String path : paths) {
			IFolder folder = createIFolder(path);
			if (folder != null) {
				result.add(folder);
			}
		}
		return result;
	}

	/**
	 * Create a new IFolder in this project.
	 *
	 * @param ipath
	 *            Path pointing to the folder.
	 */
	public IFolder createIFolder(IPath ipath) {
		IFolder result = project.getFolder(ipath);
		createIFolder(result);
		return result;
	}

	/**
	 * Create a new IFolder in this project.
	 *
	 * @param iFolder
	 *            The folder to create.
	 */
	public void createIFolder(IFolder iFolder) {
		Path folder = toPath(iFolder);
		// The name is used only in the error message.
		_createFolder(folder, iFolder.getName());
	}

	/**
	 * Delete the Project from the workspace.
	 */
	public void deleteProject() {
		if (project != null) {
			// Waits for refresh and model-loading jobs first, so none of them touches the project
			// while it is deleted.
			synchronizationWithEMF();
			// Retries every 500 ms for as long as the project exists, with no attempt limit. Only
			// an interrupt during the sleep ends the loop with an exception.
			while (project.exists()) {
				try {
					project.delete(true, new NullProgressMonitor());
					// Content left on disk is removed directly, then the root is refreshed so the
					// workspace matches the disk.
					if (projectPath != null && Files.exists(projectPath)) {
						FileUtilNio.delete(projectPath);
						ResourcesPlugin.getWorkspace().getRoot()
								.refreshLocal(IResource.DEPTH_INFINITE, new NullProgressMonitor());
					}
					break;
				} catch (Exception e) {
					try {
						Thread.sleep(500);
						Logger.getLogger(getClass().getName())
								.info(MessageFormat.format(
										"Trying to delete project {0} failed because of {1}",
										project.getName(), e.getMessage()));

					} catch (InterruptedException e1) {
						throw new CommonLibraryException(MessageFormat.format(
								"Error while deleting project {0}",
								project.getName()), e1);
					}
				}
			}
		}
	}

	/**
	 * Looks up the project for projectName in the workspace and deletes it.
	 *
	 * @param projectName
	 *            The name of the project to delete.
	 */
	public static void delete(String projectName) {
		IProject project = ResourcesPlugin.getWorkspace().getRoot()
				.getProject(projectName);
		delete(project);
	}

	public static void delete(IProject project) {
		new IResourceUtil(project).deleteProject();
	}

	/**
	 * Delete the Folder from the workspace.
	 *
	 * @param dir
	 *            The Folder to delete.
	 */
	public void deleteFolder(IFolder dir) {
		if (dir != null) {
			synchronizationWithEMF();
			Path path = Paths.get(dir.getLocationURI());
			// The wait grows by 100 ms per failed attempt: 500, 600 … 1000 ms. That allows six
			// retries and 4.5 s of sleep before the 1100 check throws.
			int time = 500;
			while (dir.exists()) {
				if (time > 1001) {
					throw new CommonLibraryException(MessageFormat.format(
							"Cannot delete folder  {0}", dir.getName()));
				}
				try {
					// The parent is taken before the delete because the refresh must run on it
					// afterwards.
					IContainer parent = dir.getParent();
					dir.delete(true, new NullProgressMonitor());
					if (Files.exists(path)) {
						FileUtilNio.delete(path);
						parent.refreshLocal(IResource.DEPTH_INFINITE,
								new NullProgressMonitor());
					}
					// Lets the refresh jobs triggered by the delete finish before exists() is
					// checked again.
					synchronizationWithEMF();
				} catch (Exception e) {
					try {
						Thread.sleep(time);
						time += 100; // increase wailting time
						Logger.getLogger(getClass().getName()).info(
								MessageFormat
										.format("Trying to delete folder {0} failed because of {1}",
												dir.getName(), e.getMessage()));
					} catch (InterruptedException e1) {
						throw new CommonLibraryException(MessageFormat.format(
								"Error while deleting folder {0}",
								dir.getName()), e1);
					}
				}
			}
		}
	}

	/**
	 * An interrupt does not stop the remaining joins. It is logged and the thread's interrupt flag
	 * is set again for the caller.
	 */
	protected void synchronizationWithEMF() {
		IJobManager jobManager = Job.getJobManager();
		try {
			jobManager.join(ResourcesPlugin.FAMILY_AUTO_REFRESH,
					new NullProgressMonitor());
		} catch (InterruptedException e1) {
			Logger.getLogger(getClass().getName()).warning(e1.getMessage());
			Thread.currentThread().interrupt();
		}
		try {
			jobManager.join(ResourcesPlugin.FAMILY_MANUAL_REFRESH,
					new NullProgressMonitor());
		} catch (InterruptedException e1) {
			Logger.getLogger(getClass().getName()).warning(e1.getMessage());
			Thread.currentThread().interrupt();
		}
		try {
			jobManager.join(IExtendedPlatformConstants.FAMILY_MODEL_LOADING,
					new NullProgressMonitor());
		} catch (InterruptedException e1) {
			Logger.getLogger(getClass().getName()).warning(e1.getMessage());
			Thread.currentThread().interrupt();
		}
		try {
			jobManager.join(
					IExtendedPlatformConstants.FAMILY_LONG_RUNNING,
					new NullProgressMonitor());
		} catch (InterruptedException e1) {
			Logger.getLogger(getClass().getName()).warning(e1.getMessage());
			Thread.currentThread().interrupt();
		}
	}

	/**
	 * Refresh project from file system.
	 *
	 * @throws CommonLibraryException
	 */
	public void refreshModel() {
		try {
			// Waits for the refresh jobs so the model reflects the disk when this returns.
			project.refreshLocal(IResource.DEPTH_INFINITE, null);
			IJobManager jobManager = Job.getJobManager();
			jobManager.join(ResourcesPlugin.FAMILY_AUTO_REFRESH,
					new NullProgressMonitor());
			jobManager.join(ResourcesPlugin.FAMILY_MANUAL_REFRESH,
					new NullProgressMonitor());
		} catch (OperationCanceledException e) {
			throw new CommonLibraryException(e);
		} catch (CoreException e) {
			throw new CommonLibraryException(e);
		} catch (InterruptedException e) {
			throw new CommonLibraryException(e);
		}
	}

	@Deprecated
	public String readResourceAsString(String resourceName, Bundle bundle)
			throws IOException {
		URL url = bundle.getResource(resourceName);
		return FileUtil.readFile(url);
	}
	
	public static String fileContentAsString(IFile file) {
		String value = "";
		if(file!=null) {
			try(BufferedReader reader = new BufferedReader(new FileReader(new File(file.getLocationURI())))) {
				StringBuilder b = new StringBuilder();
				// Characters are copied as read, so line separators stay. A null file gives "".
				// FileReader uses the platform default charset.
				for (int c = reader.read(); c != -1; c = reader.read()) {
					b.append((char) c);
				}
				value = b.toString();
			}catch(IOException e) {
				throw new CommonLibraryException(e);
			}
		}
		return value;
	}

	protected Path toPath(IFolder iFolder) {
		return Paths.get(iFolder.getLocationURI());
	}

	protected IFile toIFile(Path osPath) {
		return project.getFile(toIPath(osPath));
	}

	protected IPath toIPath(Path osPath) {
		// Made absolute before conversion, so relative paths resolve against the JVM working
		// directory.
		return org.eclipse.core.runtime.Path.fromOSString(osPath
				.toAbsolutePath().toString());
	}

	/**
	 * Refresh the given resource from the file system; null is ignored.
	 *
	 * @param resource
	 *            The resource to refresh.
	 */
	protected void refreshResource(IResource resource) {
		try {
			if (resource != null) {
				resource.refreshLocal(IResource.DEPTH_ZERO,
						new NullProgressMonitor());
			}
		} catch (CoreException e) {
			throw new CommonLibraryException(e);
		}
	}

	private boolean isOutsideOfProject(String path) {
		return path != null && path.startsWith("..");
	}

	private Path _createFolderOutsideOfProject(String path) {
		Path folder = projectPath.resolve(Paths.get(path));
		_createFolder(folder, path);
		return folder;
	}

	private Path _createFolder(String path) {
		Path folder = projectPath.resolve(Paths.get(path));
		_createFolder(folder, path);
		return folder;
	}

	private void _createFolder(Path folder, String path) {
		// An existing directory is accepted and an existing non-directory is rejected. If the
		// status cannot be determined, the isDirectory check fails and an exception is thrown.
		if (Files.notExists(folder)) {
			try {
				Files.createDirectories(folder);
			} catch (IOException e) {
				throw new CommonLibraryException(MessageFormat.format(
						"Error creating directories {0}", path), e);
			}
		} else if (!Files.isDirectory(folder)) {
			throw new CommonLibraryException(MessageFormat.format(
					"Error creating directories. {0} exists, but is not a directory.", path));
		}
	}

	/**
	 * Create the given folder and its missing parents in the workspace.
	 *
	 * @param folder
	 *            The folder to create.
	 */
	public void mkdirs(IContainer folder) {
		try {
			// Refreshing first lets a folder that exists on disk but is unknown to the workspace
			// count as existing, instead of failing in create.
			folder.refreshLocal(IResource.DEPTH_INFINITE, new NullProgressMonitor());
			if(!folder.exists()) {
				// Parents are created before the child. The recursion relies on reaching an
				// existing container, because only IFolder is cast and created.
				mkdirs(folder.getParent());
				((IFolder) folder).create(false, true, null);
			}
		} catch (CoreException e) {
			throw new CommonLibraryException("Error create directories mkdirs", e);
		}
	}

}
