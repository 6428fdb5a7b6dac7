package net.quavivel.procedure;

/** Kamui space-time phasing. {@link Hooks} is registered as an instance by V6Bootstrap; nothing starts a phase. */
public final class ProcedureKamuiJikukanIdo {
	public static class Hooks {
	}

	/**
	 * Not instantiable. Only the nested Hooks type is ever created.
	 */
	private ProcedureKamuiJikukanIdo() {
	}
}
