/*
 * The version guard's rules: the animState field tells an old CPM from a new one, an old CPM keeps
 * only the GUI mixins, and a CPM that cannot be read counts as new.
 */
package com.garneto.cpmfa.core;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.garneto.cpmfa.TestHost;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;

/**
 * The guard is driven directly through its static checks and a fresh instance. Only
 * unreadableCpmCountsAsNew starts a separate JVM, with CPM's holder class left out of its class
 * path.
 */
class GuardTest {
    /**
     * Turns the binary class name into a resource path, so a.b.C becomes a/b/C.class.
     */
    private static final String CLASS_FILE = CpmVersionGuard.HOLDER.replace('.', '/') + ".class";

    @Test
    void animStateTellsOldFromNew() throws Exception {
        // The holder class visible to this test's class loader is expected to have animState. The
        // copy under target/old-cpm is expected not to. If the resource is missing, in is null and
        // readAllBytes throws.
        try (InputStream in = getClass().getClassLoader().getResourceAsStream(CLASS_FILE)) {
            assertTrue(CpmVersionGuard.hasAnimState(in.readAllBytes()));
        }
        assertFalse(CpmVersionGuard.hasAnimState(Files.readAllBytes(Path.of("target/old-cpm", CLASS_FILE))));
    }

    @Test
    void oldCpmKeepsOnlyTheGuiMixins() {
        // The first argument to keeps means "CPM too old". When it is true, only the two GUI
        // mixins pass. When it is false, even a mixin under the era package is applied.
        assertTrue(CpmVersionGuard.keeps(true, "GestureGuiMixin"));
        assertTrue(CpmVersionGuard.keeps(true, "EditorGuiMixin"));
        assertFalse(CpmVersionGuard.keeps(true, "RedirectHolderMixin"));
        assertFalse(CpmVersionGuard.keeps(true, "era.RootModelPartMixin"));
        assertTrue(CpmVersionGuard.keeps(false, "era.RootModelPartMixin"));
    }

    @Test
    void newCpmAppliesEveryMixinAndClearsAStaleDecision() {
        // A leftover true from an earlier decision must be reset by onLoad when the holder has
        // animState. After that, the holder mixin applies.
        System.setProperty("cpmfacompat.internal.cpmTooOld", "true");
        CpmVersionGuard guard = new CpmVersionGuard();
        guard.onLoad("com.garneto.cpmfa.mixin");
        assertFalse(CpmVersionGuard.cpmTooOld());
        assertTrue(guard.shouldApplyMixin(CpmVersionGuard.HOLDER, "com.garneto.cpmfa.mixin.RedirectHolderMixin"));
    }

    @Test
    void unreadableCpmCountsAsNew() throws Exception {
        // The mod's folder without CPM's RedirectHolder, on a dedicated server where nothing loads it.
        Path classes = Path.of("target/classes"), copy = Path.of("target/no-cpm");
        // Files.walk visits a directory before its contents, so each directory exists before its
        // files are copied. Any path containing ModelRenderManager is skipped, which removes
        // RedirectHolder, a nested class of it.
        try (Stream<Path> files = Files.walk(classes)) {
            for (Path f : (Iterable<Path>) files::iterator) {
                Path to = copy.resolve(classes.relativize(f).toString());
                if (Files.isDirectory(f)) Files.createDirectories(to);
                else if (!f.toString().contains("ModelRenderManager")) Files.copy(f, to, StandardCopyOption.REPLACE_EXISTING);
            }
        }
        // Entries are compared as absolute paths, so target/classes is dropped whether the class
        // path lists it relatively or absolutely. The child JVM then sees only the copy.
        String rest = Stream.of(TestHost.classPath().split(File.pathSeparator))
                .filter(e -> !Path.of(e).toAbsolutePath().equals(classes.toAbsolutePath())).collect(Collectors.joining(File.pathSeparator));
        // On a dedicated server nothing loads the holder, so the guard must report that nothing
        // was found, apply the mixins, and print no old-CPM line.
        String out = TestHost.run(copy + File.pathSeparator + rest, "-Dcpmfacompat.selftest=true",
                "-Dstandin.dist=dedicated_server", "standin.launch.Main", "fabric");
        assertTrue(out.contains("via nothing (CPM not found): animState unknown, mixins applied as usual"), out);
        assertFalse(out.contains("CPM older than 0.6.26 found"), out);
    }
}
