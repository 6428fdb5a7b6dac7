package net.quavivel.system;

/** The Pain body's lifecycle; registered as an instance by V6Bootstrap, it has nothing to act on. */
public class PainPathLifecycleHooks {
}
