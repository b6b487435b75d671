/*
 * Holds a root symbol and tests whether contract symbols belong to it. parseRoot derives the root
 * from a name, and belongToGroup matches a symbol by stripping its trailing digits and one more
 * character. equals, hashCode and compareTo use the root alone.
 */
package com.evveren.connection.cqg;

public abstract class RootGroup {
	private String root;

	protected String getRoot(String fullName) {
		if (fullName == null) {
			return null;
		}
		return StringUtil.getRoot(fullName.trim());
	}

	public void parseRoot(String name) {
		if (name == null) {
			return;
		}
		name = name.trim();
		if (name.isEmpty()) {
			return;
		}
		// A name that does not end in a digit is taken as the root itself, such as "NQ"; "NQH5"
		// goes through StringUtil.getRoot and becomes "NQ".
		char lastChar = name.charAt(name.length() - 1);
		if (!Character.isDigit(lastChar)) {
			setRoot(name);
		} else {
			setRoot(getRoot(name));
		}

	}

	protected void setRoot(String root) {
		this.root = root;
	}

	public String getRoot() {
		return root;
	}

	public boolean belongToGroup(String symbolStr) {
		if (StringUtil.isEmpty(symbolStr))
			return false;
		if (StringUtil.isEmpty(root)) {
			return false;
		}
		symbolStr = symbolStr.trim();

		if (symbolStr.equalsIgnoreCase(root)) {
			return true;
		}

		// A symbol of two characters or fewer can only match through the exact comparison above.
		if (symbolStr.length() <= 2)
			return false;

		char last = symbolStr.charAt(symbolStr.length() - 1);
		if (!Character.isDigit(last) && !symbolStr.equalsIgnoreCase(root)) {
			return false;
		}

		// Example with root "NQ": "NQH5" loses its digits to "NQH", then its last character to
		// "NQ", which matches; "NQ5" ends as "N" and does not.
		String sym = StringUtil.removeTrailingDigit(symbolStr);
		if (StringUtil.isEmpty(sym)) {
			return false;
		}
		if (sym.substring(0, sym.length() - 1).equalsIgnoreCase(root)) {
			return true;
		} else {
			return false;
		}
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((root == null) ? 0 : root.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		RootGroup other = (RootGroup) obj;
		if (root == null) {
			if (other.root != null)
				return false;
		} else if (!root.equals(other.root))
			return false;
		return true;
	}

	@Override
	public String toString() {
		return "RootGroup [root=" + root + "]";
	}

	public int compareTo(RootGroup gp) {
		// Null roots sort before any non-null root.
		if (this.root == null && gp.root == null) {
			return 0;
		}
		if (this.root == null && gp.root != null) {
			return -1;
		} else if (this.root != null && gp.root == null) {
			return 1;
		}

		return root.compareTo(gp.root);
	}

}
