// Stand-in for the carrier pay SDK's exit-prompt callback, which no registry serves.
package cn.egame.terminal.paysdk;

public interface EgameExitListener {
	void exit();

	void cancel();
}
