/*
 * Chains autocomplete controls by integer position: when a control changes, the next one is
 * enabled and its options are taken from the nested levels map.
 */
package com.obdefen.support.configurable.views;

import java.util.ArrayList;
import java.util.Map;

public class CascadeLevelManager {
	private Map<String, Map> levels;
	private Map<Integer, ConfigurableAutoCompleteText> controls;

	private void loadOptions(int position) {
		ConfigurableAutoCompleteText control = controls.get(position);
		Map currentLevel = levels;
		boolean step = true;

		// Descends the nested map, alternating between a control's level name and the previous control's value
		for (int i = 0; i <= position && currentLevel != null; i++) {
			String key;

			if (step) {
				key = controls.get(i).getLevel();
			} else {
				// --i makes the value come from the control whose level was just used, and the
				// loop's i++ undoes it; for position 1 the keys are level 0, value 0, level 1.
				key = controls.get(--i).getValue();
			}

			currentLevel = (Map) currentLevel.get(key);
			step = !step;
		}

		// A missing key at any step gives an empty option list.
		control.setOptions(currentLevel != null ? new ArrayList<String>(currentLevel.keySet()) : new ArrayList<String>());
	}

	void enableNextControl(ConfigurableAutoCompleteText source) {
		for (Map.Entry<Integer, ConfigurableAutoCompleteText> i : controls.entrySet()) {
			if (source.equals(i.getValue())) {
				Integer position = i.getKey();
				ConfigurableAutoCompleteText next       = controls.get(position + 1);
				if (next != null) {
					next.setEnabled(true);
					loadOptions(position + 1);
				}
			}
		}
	}
}
