/*
 * Copies and deletes files and directory trees with java.nio, and rethrows each
 * java.io.IOException as this package's unchecked IOException with the paths in its message. Every
 * public method hands off to a private twin whose name starts with an underscore. The tree
 * operations run Files.walkFileTree with an anonymous visitor. Read-only status goes through DOS
 * attributes: delete clears it, and a file copy sets it on the target when the source has it.
 */
package com.lorrilix.libraries.util.nio;

import java.nio.file.AccessMode;
import java.nio.file.FileVisitResult;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.Path;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.StandardCopyOption;
import java.nio.file.attribute.BasicFileAttributes;
import java.nio.file.attribute.DosFileAttributeView;
import java.text.MessageFormat;

public class FileUtilNio {

    /**
     * Works for a single file or a whole tree. The first failure stops the walk and is rethrown
     * unchecked.
     */
    public static void delete(Path path) {
        try {
            _delete(path);
        } catch (java.io.IOException e) {
            String message = MessageFormat.format("IOException delete file with context source: {0}", path);
            throw new IOException(message, e);
        }
    }

    private static void _delete(final Path path) throws java.io.IOException {
        Files.walkFileTree(path, new SimpleFileVisitor<Path>() {

            @Override
            public FileVisitResult visitFile(final Path file, final BasicFileAttributes attrs) throws java.io.IOException {
                // For a file that is readable but not writable, the DOS read-only flag is cleared
                // first.
                if (isReadOnly(file)) {
                    file.getFileSystem().provider().setAttribute(file, "dos:readonly", false, LinkOption.NOFOLLOW_LINKS);
                }
                Files.delete(file);
                return FileVisitResult.CONTINUE;
            }

            @Override
            public FileVisitResult postVisitDirectory(final Path dir, final java.io.IOException exc) throws java.io.IOException {
                // Runs after the directory's children were deleted, so the directory is empty by
                // now. The exc argument is not looked at.
                Files.delete(dir);
                return FileVisitResult.CONTINUE;
            }

        });
    }

    public static void copyFile(Path source, Path target) {
        try {
            _copyFile(source, target);
        } catch (java.io.IOException e) {
            String message = MessageFormat.format("IOException copy file with context source: {0}, target {1}", source, target);
            throw new IOException(message, e);
        }
    }

    private static void _copyFile(Path file, Path target) throws java.io.IOException {
        if (!Files.exists(target)) {
            Files.createDirectories(target);
        }

        // The view is null on file systems without DOS attributes, and those files take the plain
        // copy.
        DosFileAttributeView view = Files.getFileAttributeView(file, DosFileAttributeView.class, LinkOption.NOFOLLOW_LINKS);
        if (view != null && view.readAttributes().isReadOnly()) {
            copyFileAttributes(file, target);
        } else {
            Files.copy(file, target, StandardCopyOption.REPLACE_EXISTING);
        }
    }

    public static void copyDir(final Path source, final Path target) {
        try {
            _copyDir(source, target);
        } catch (java.io.IOException e) {
            String message = MessageFormat.format("IOException copy dir with context source: {0}, target {1}", source, target);
            throw new IOException(message, e);
        }
    }

    private static void _copyDir(final Path source, final Path target) throws java.io.IOException {
        Files.walkFileTree(source, new SimpleFileVisitor<Path>() {

            @Override
            public FileVisitResult preVisitDirectory(final Path dir, final BasicFileAttributes attrs) throws java.io.IOException {
                // Mirrors each directory under target: source /a and dir /a/b/c give target/b/c.
                // Directories are visited before their contents, so parents exist first.
                Files.createDirectories(target.resolve(source.relativize(dir)));
                return FileVisitResult.CONTINUE;
            }

            @Override
            public FileVisitResult visitFile(final Path file, final BasicFileAttributes attrs) throws java.io.IOException {
                // A failure here is already the unchecked IOException, so it passes through the
                // catch in copyDir unchanged.
                FileUtilNio.copyFile(file, target.resolve(source.relativize(file)));
                return FileVisitResult.CONTINUE;
            }

        });
    }

    public static void copy(Path source, Path target) {
        // When target exists with the other type, or source is neither a directory nor a regular
        // file, nothing is copied and nothing is thrown.
        if (Files.isDirectory(source) && (!Files.exists(target) || Files.isDirectory(target))) {
            copyDir(source, target);
        } else if (Files.isRegularFile(source) && (!Files.exists(target) || Files.isRegularFile(target))) {
            copyFile(source, target);
        }
    }

    private static void copyFileAttributes(Path source, Path target) throws java.io.IOException {
        DosFileAttributeView viewTarget = Files.getFileAttributeView(target, DosFileAttributeView.class, LinkOption.NOFOLLOW_LINKS);

        Files.copy(source, target, StandardCopyOption.REPLACE_EXISTING);

        // Files.copy without COPY_ATTRIBUTES need not carry the read-only flag over, so it is set
        // on the target again.
        viewTarget.setReadOnly(true);
    }

    private static boolean isReadOnly(Path path) throws java.io.IOException {
        path.getFileSystem().provider().checkAccess(path, AccessMode.READ);
        return !Files.isWritable(path);
    }

}
