package cn.soltetro.protocol;

/**
 * Gives a page an extra int that comes back as arg2 of every result message.
 */
public interface ExtraInterface {
	int getExtra();
}
