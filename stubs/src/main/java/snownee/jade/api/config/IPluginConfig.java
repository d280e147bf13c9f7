// Stand-in for Jade's IPluginConfig: only the members this project calls.
package snownee.jade.api.config;

import snownee.jade.api.IBlockComponentProvider;

public interface IPluginConfig {
    // Whether the provider's config entry (its uid) is switched on.
    boolean get(IBlockComponentProvider provider);
}
