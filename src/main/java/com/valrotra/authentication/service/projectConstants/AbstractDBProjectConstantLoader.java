/*
 * Serves project constants stored in the database as key/value strings. The first lookup reads the
 * whole table through the repository, and every later lookup is answered from an in-memory map.
 */
package com.valrotra.authentication.service.projectConstants;

import com.valrotra.authentication.model.projectConstants.ProjectConstant;
import com.valrotra.authentication.repository.projectConstants.ProjectConstantRepo;

import java.util.HashMap;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;

public abstract class AbstractDBProjectConstantLoader implements DBProjectConstantLoader {
    @Autowired
    private ProjectConstantRepo projectConstantRepo;

    /**
     * Null means not loaded yet. An empty table still leaves a non-null empty map, so the
     * repository is queried at most once and never reloaded.
     */
    private Map<String, String> allPC = null;

    // Loads all project constants from the database on first use
    protected synchronized void init() {
        if (allPC == null) {
            allPC = new HashMap<>();

            for (ProjectConstant pc : projectConstantRepo.findAll()) {
                // If a key repeats, the row that comes later in findAll order overwrites the
                // earlier value.
                allPC.put(pc.getConstantKey(), pc.getValue());
            }
        }
    }

    @Override
    public String getValueFor(String key) {
        init();

        // A key absent from the table yields null.
        return allPC.get(key);
    }
}
