// Stand-in for FML's IConfigSpec: the type of a config specification passed to registerConfig.
package net.minecraftforge.fml.config;

public interface IConfigSpec<T extends IConfigSpec<T>> {
}
