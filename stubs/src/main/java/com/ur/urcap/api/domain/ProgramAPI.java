// Stand-in for the URCap API of the teach-pendant host (not served by any registry): only what the project calls.
package com.ur.urcap.api.domain;

import com.ur.urcap.api.domain.undoredo.UndoRedoManager;

public interface ProgramAPI {
    UndoRedoManager getUndoRedoManager();
}
