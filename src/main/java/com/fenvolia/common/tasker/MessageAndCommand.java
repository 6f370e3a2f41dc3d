package com.fenvolia.common.tasker;

import java.util.ArrayList;
import java.util.List;

/**
 * A received text split on =:=: the words left of the first =:= are the parameters, each part
 * right of a =:= is a command. For example "a b=:=c=:=d" gives parameters a, b and commands c, d.
 */
public class MessageAndCommand {
	private static final String SEPARATOR = "=:=";
	private String message;
	private List<String> commandParams = new ArrayList<String>();
	private List<String> command = new ArrayList<String>();

	public MessageAndCommand(String message) {
		this.message = message;
		// Without a =:= there are neither parameters nor commands. Trailing empty parts are
		// dropped by split.
		if (message.contains(SEPARATOR)) {
			// "=:=" has no regex metacharacters, so it splits literally.
			String[] parts = message.split(SEPARATOR);
			// Text made only of separators, such as "=:=", splits into no parts at all.
			if (parts.length > 0) {
				// "\s+" merges runs of whitespace. An empty first part splits to one "", which the
				// check drops, so "=:=c" has no parameters.
				for (String param : parts[0].trim().split("\\s+")) {
					if (!param.equals(""))
						commandParams.add(param);
				}
			}
			for (int i = 1; i < parts.length; i++) {
				// Only the ends are trimmed. An empty part is kept, so "a=:==:=b" gives the
				// commands "" and "b".
				command.add(parts[i].trim());
			}
		}
	}

	public String getMessage() {
		return message;
	}

	public List<String> getCommandParams() {
		return commandParams;
	}

	public List<String> getCommand() {
		return command;
	}
}
