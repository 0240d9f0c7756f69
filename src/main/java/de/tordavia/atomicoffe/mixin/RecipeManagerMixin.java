package de.tordavia.atomicoffe.mixin;

import de.tordavia.atomicoffe.api.RecipeAPI;
import de.tordavia.atomicoffe.event.LuaEventBus;
import de.tordavia.atomicoffe.script.ScriptManager;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_10289;
import net.minecraft.class_1799;
import net.minecraft.class_1863;
import net.minecraft.class_8786;

import org.luaj.vm2.LuaTable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyVariable;

/**
 * Mixin into the recipe manager.
 *
 * <p>Fires the {@code recipes} Lua event when the prepared recipes are applied, and
 * applies the additions and removals made in the Lua {@code recipes} handler to them
 * before the recipe manager takes them in.
 */
@Mixin(class_1863.class)
public class RecipeManagerMixin {

	private static final Logger LOGGER = LoggerFactory.getLogger("atomicoffe/recipe-mixin");

	/**
	 * The returned value replaces the prepared argument at HEAD, so method_20705 runs with the
	 * edited recipes.
	 */
	@ModifyVariable(method = "method_20705", at = @At("HEAD"), argsOnly = true)
	private class_10289 atomicoffe$modifyPreparedRecipes(class_10289 prepared) {
		try {
			RecipeAPI api = ScriptManager.INSTANCE.getRecipeAPI();

			LuaTable ctx = api.buildLuaTable();
			LuaEventBus.INSTANCE.fire("recipes", ctx);


			// These are read after fire so they include what handlers queued during the event.
			List<class_8786<?>> additions = api.drainAdditions();
			List<RecipeAPI.RecipeFilter> removals = api.drainRemovals();

			// With no changes, the original object is returned as is.
			if (additions.isEmpty() && removals.isEmpty()) {
				return prepared;
			}

			List<class_8786<?>> recipes = new ArrayList<>(prepared.method_64695());

			// Removals run before additions, so a filter never removes a recipe added in the same
			// event.
			for (RecipeAPI.RecipeFilter filter : removals) {
				recipes.removeIf(entry -> {
					// A filter with both byId and byOutput removes an entry if either one matches.
					if (filter.byId() != null) {
						String entryId = entry.comp_1932().method_29177().toString();
						if (entryId.equals(filter.byId())) return true;
					}

					if (filter.byOutput() != null) {
						// Parsed again for every entry. Both sides compare the item's toString,
						// not a registry id.
						String outputId = RecipeAPI.parseItemStack(filter.byOutput()).method_7909().toString();
						try {
							class_1799 craftingResult = entry.comp_1933().method_8116(null, null);
							if (!craftingResult.method_7960()
									&& craftingResult.method_7909().toString().equals(outputId)) {
								return true;
							}
						} catch (Exception ignored) {
							// recipes whose result can't be computed here are not matched by output
						}
					}
					return false;
				});
			}

			recipes.addAll(additions);
			// The removal count is the number of filters, not the number of recipes removed.
			LOGGER.info("[Lua] Recipe event done — +{} additions, -{} removals applied",
					additions.size(), removals.size());

			return class_10289.method_64700(recipes);

		} catch (Exception e) {
			// Any failure, including one thrown by a Lua handler, keeps the prepared recipes and
			// drops the drained changes.
			LOGGER.error("[Lua] Error during recipe mixin: {}", e.getMessage(), e);
			return prepared;
		}
	}
}
