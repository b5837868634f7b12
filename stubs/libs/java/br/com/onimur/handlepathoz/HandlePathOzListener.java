/*
 * Stand-in for the HandlePathOz library (br.com.onimur.handlepathoz), written for this project.
 * The callback through which HandlePathOz reports a resolved path.
 */
package br.com.onimur.handlepathoz;

import br.com.onimur.handlepathoz.model.PathOz;

public interface HandlePathOzListener {

    interface SingleUri {
        /**
         * Called on the main thread. On failure the path is "" and throwable says why; on
         * success throwable is null.
         */
        void onRequestHandlePathOz(PathOz pathOz, Throwable throwable);
    }
}
