/*
 * Exercises the annotation processor end to end: each test writes marked sources into a fresh
 * temporary folder and compiles them with the system javac. Then it either loads the generated
 * IJBridgeUtil and calls init(), or inspects the compiler's error diagnostics. compile() must run
 * first, because initGenerated() loads from the folder it writes.
 */
package com.sysavia.jbridge.compiler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.sysavia.jbridge.lib.JBridgeCmdHandler;

import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.tools.Diagnostic;
import javax.tools.DiagnosticCollector;
import javax.tools.JavaCompiler;
import javax.tools.JavaFileObject;
import javax.tools.StandardJavaFileManager;
import javax.tools.ToolProvider;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Compiles marked classes as a user does, with the built classes on -cp and -processorpath, so javac
 * finds JBridgeAptProcessor through its services entry; then runs the generated IJBridgeUtil.init().
 */
public class JBridgeAptProcessorTest {

    /**
     * A new folder per test holds both sources and compiled output, so one test's generated
     * classes are not on another test's loader.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * JUnit builds a new instance per test, so this gathers the diagnostics of every compile()
     * call in one test; the third test relies on that.
     */
    private final DiagnosticCollector<JavaFileObject> diagnostics = new DiagnosticCollector<>();

    private static String marked(String pkg, String cmd, String declaration) {
        return "package " + pkg + ";\n"
                + "import com.sysavia.jbridge.compiler.JBridgeApt;\n"
                + "import com.sysavia.jbridge.lib.IJBridgeCmd;\n"
                + "@JBridgeApt(cmd = \"" + cmd + "\")\n"
                + declaration + " {}\n";
    }

    /** Takes pairs of class path without ".java" and source. */
    private boolean compile(String... namesAndSources) throws Exception {
        JavaCompiler javac = ToolProvider.getSystemJavaCompiler();
        StandardJavaFileManager files = javac.getStandardFileManager(null, null, null);
        List<File> sources = new ArrayList<>();
        // Steps by two over name and source pairs, so four arguments give i = 0 and 2; an odd
        // count throws at i + 1.
        for (int i = 0; i < namesAndSources.length; i += 2) {
            File source = new File(tmp.getRoot(), namesAndSources[i] + ".java");
            source.getParentFile().mkdirs();
            Files.write(source.toPath(), namesAndSources[i + 1].getBytes(StandardCharsets.UTF_8));
            sources.add(source);
        }
        // The same built-classes path serves as class path, for the annotation and interface, and
        // as processor path.
        String classes = new File(JBridgeApt.class.getProtectionDomain().getCodeSource().getLocation().toURI()).getPath();
        List<String> options = Arrays.asList("-cp", classes, "-processorpath", classes, "-d", tmp.getRoot().getPath());
        // True only when javac reported no errors; class files land in the temporary folder.
        return javac.getTask(null, files, diagnostics, options, null, files.getJavaFileObjectsFromFiles(sources)).call();
    }

    private void initGenerated() throws Exception {
        // With the test's loader as parent, the generated class resolves JBridgeCmdHandler there,
        // so it registers into the same singleton the assertions read.
        URLClassLoader loader = new URLClassLoader(new URL[]{tmp.getRoot().toURI().toURL()}, getClass().getClassLoader());
        loader.loadClass("com.sysavia.jbridge.lib.IJBridgeUtil").getMethod("init").invoke(null);
    }

    @Test
    public void eachMarkedClassIsRegisteredUnderItsCmd() throws Exception {
        assertTrue(diagnostics.getDiagnostics().toString(), compile(
                "demo/OpenCmd", marked("demo", "open", "public class OpenCmd implements IJBridgeCmd"),
                "other/CloseCmd", marked("other", "close", "public class CloseCmd implements IJBridgeCmd")));
        initGenerated();

        assertEquals("demo.OpenCmd", JBridgeCmdHandler.getInstance().getCmd("open").getClass().getName());
        assertEquals("other.CloseCmd", JBridgeCmdHandler.getInstance().getCmd("close").getClass().getName());
    }

    @Test
    public void emptyAndAlreadyUsedCmdsAreNotRegistered() throws Exception {
        // Duplicate and empty cmds must not fail the compile; they only change what gets
        // registered.
        assertTrue(diagnostics.getDiagnostics().toString(), compile(
                "demo/FirstCmd", marked("demo", "same", "public class FirstCmd implements IJBridgeCmd"),
                "demo/SecondCmd", marked("demo", "same", "public class SecondCmd implements IJBridgeCmd"),
                "demo/EmptyCmd", marked("demo", "", "public class EmptyCmd implements IJBridgeCmd")));
        initGenerated();

        // Of the two classes sharing "same", the one listed first is expected to keep it.
        assertEquals("demo.FirstCmd", JBridgeCmdHandler.getInstance().getCmd("same").getClass().getName());
        assertNull(JBridgeCmdHandler.getInstance().getCmd(""));
    }

    @Test
    public void anAbstractClassOrAnInterfaceFailsTheCompileWithAnErrorAtIt() throws Exception {
        // Both compiles reuse one folder and one collector, so the errors of both end up in it.
        assertFalse(compile("demo/AbstractCmd", marked("demo", "bad", "public abstract class AbstractCmd implements IJBridgeCmd")));
        assertFalse(compile("demo/InterfaceCmd", marked("demo", "bad", "public interface InterfaceCmd extends IJBridgeCmd")));

        List<String> errors = new ArrayList<>();
        for (Diagnostic<? extends JavaFileObject> diagnostic : diagnostics.getDiagnostics()) {
            if (diagnostic.getKind() == Diagnostic.Kind.ERROR) {
                errors.add(new File(diagnostic.getSource().toUri()).getName() + ": " + diagnostic.getMessage(null));
            }
        }
        // One error per compile, in compile order; the interface gets a different message from the
        // abstract class.
        assertEquals(Arrays.asList("AbstractCmd.java: JBridgeApt cannot be abstract or private.",
                "InterfaceCmd.java: JBridgeApt must be class, cannot modify method or others!"), errors);
    }

}
