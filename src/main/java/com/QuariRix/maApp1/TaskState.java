package com.QuariRix.maApp1;

/**
 * The state of a cancellable playlist task (a PlaylistFile load or save, a PlaylistBuilder build).
 */
public enum TaskState {
	PENDING, RUNNING, FINISHED, FAILED, CANCELLED
}
