package com.QuariRix.maApp1;

import android.os.AsyncTask;

/**
 * A track-info lookup (StreamStatusTask, AssetFdLoader or FileLoader). The screens keep the running
 * one so they can cancel it.
 */
public abstract class LoadTask<Params, Result> extends AsyncTask<Params, Void, Result> {
}
