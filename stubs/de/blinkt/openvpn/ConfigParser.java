// Stand-in for the OpenVPN library: config parser. Reads directives, "remote" lines and inline
// <tag>...</tag> blocks (<auth-user-pass> holds user name and password).
package de.blinkt.openvpn;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.Reader;

public class ConfigParser {
	/** A config that cannot be read. */
	public static class ConfigParseError extends Exception {
		public ConfigParseError(String message) {
			super(message);
		}
	}

	private boolean allowInline;
	private VpnProfile profile;

	/** Whether inline blocks are accepted. */
	public void setAllowInline(boolean allowInline) {
		this.allowInline = allowInline;
	}

	public void parseConfig(Reader reader) throws IOException, ConfigParseError {
		profile = new VpnProfile();
		BufferedReader in = new BufferedReader(reader);
		String line;
		while ((line = in.readLine()) != null) {
			line = line.trim();
			if (line.length() == 0 || line.startsWith("#") || line.startsWith(";"))
				continue;
			if (line.startsWith("<") && line.endsWith(">")) {
				String tag = line.substring(1, line.length() - 1);
				if (!allowInline)
					throw new ConfigParseError("inline <" + tag + "> not allowed");
				StringBuilder body = new StringBuilder();
				while (!("</" + tag + ">").equals(line = in.readLine())) {
					if (line == null)
						throw new ConfigParseError("<" + tag + "> not closed");
					body.append(line).append('\n');
				}
				if (tag.equals("auth-user-pass")) {
					String[] lines = body.toString().split("\n");
					profile.mUsername = lines[0];
					profile.mPassword = lines.length > 1 ? lines[1] : null;
				} else {
					profile.options.put(tag, body.toString());
				}
				continue;
			}
			// A line is split only at its first whitespace, with no quote handling, unlike the
			// OpenVPN library's parser, which reads quoted arguments.
			String[] words = line.split("\\s+", 2);
			if (words[0].equals("remote"))
				profile.remotes.add(words.length > 1 ? words[1] : "");
			else
				profile.options.put(words[0], words.length > 1 ? words[1] : "");
		}
	}

	/**
	 * Returns the parsed profile unchanged and never throws ConfigParseError, while the library's
	 * convertProfile builds the profile and can throw.
	 */
	public VpnProfile convertProfile() {
		return profile;
	}
}
