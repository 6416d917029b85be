// Stand-in for the Fabric API (not served by any registry): a condition a data-pack file names under "fabric:load_conditions".
package net.fabricmc.fabric.api.resource.conditions.v1;

import net.minecraft.resources.RegistryOps;

import org.jetbrains.annotations.Nullable;

public interface ResourceCondition {
    ResourceConditionType<?> getType();

    /** Whether the file that names this condition loads. */
    boolean test(@Nullable RegistryOps.RegistryInfoLookup registryInfo);
}
