package examples;

import com.wiyun.engine.tmx.ObjectGroup;
import com.wiyun.engine.tmx.TMXObjectGroups;

import java.util.Map;

import org.junit.Test;

/**
 * A game's part for com.wiyun.engine.tmx.ObjectGroup: registers a group through the engine's stand-in
 * (stubs/com/wiyun/engine/tmx) and prints each call's result; see README.
 */
public class ObjectGroupExample {

	@Test
	public void run() {
		// Map.of rejects null keys and values and throws on a duplicate key; its iteration order
		// is unspecified.
		ObjectGroup group = TMXObjectGroups.create("spawns", Map.of("layer", "3", "visible", "true"),
				Map.of("door", Map.of("target", "level2")));
		System.out.println("getGroupName() = " + group.getGroupName());
		System.out.println("getProperty(\"layer\") = " + group.getProperty("layer"));
		System.out.println("getProperty(\"visible\") = " + group.getProperty("visible"));
		System.out.println("getObjectProperty(\"door\", \"target\") = " + group.getObjectProperty("door", "target"));
		// A missing key prints whatever the group returns for it, including null.
		System.out.println("getProperty(\"missing\") = " + group.getProperty("missing"));
		System.out.println("getObjectProperty(\"window\", \"target\") = " + group.getObjectProperty("window", "target"));
		group.setOffsetX(16f);
		group.setOffsetY(-8.5f);
		// Float concatenation prints 16f as "16.0".
		System.out.println("after setOffsetX(16), setOffsetY(-8.5): getOffsetX() = " + group.getOffsetX()
				+ ", getOffsetY() = " + group.getOffsetY());
	}
}
