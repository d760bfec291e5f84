// A stand-in for JEI's mezz.jei.api.runtime.IJeiRuntime, written for this mod's tests; not JEI itself.
package mezz.jei.api.runtime;

/** Handed to plugins once JEI is running; the stand-in's runtime is {@code mezz.jei.standin.JeiRuntime}. */
public interface IJeiRuntime {
}
