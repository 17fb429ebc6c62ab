/*
 * Answers two modifier questions about an annotated element, whether its declared modifiers
 * include private or abstract, each by a membership test on the element's modifier set.
 */
package com.sysavia.jbridge.compiler;

import javax.lang.model.element.Element;
import javax.lang.model.element.Modifier;

/**
 * Modifier checks on an element marked with {@link JBridgeApt}.
 */
public class ClassValidator {

    public static boolean isPrivate(Element annotatedElement) {
        return annotatedElement.getModifiers().contains(Modifier.PRIVATE);
    }

    public static boolean isAbstract(Element annotatedElement) {
        return annotatedElement.getModifiers().contains(Modifier.ABSTRACT);
    }

}
