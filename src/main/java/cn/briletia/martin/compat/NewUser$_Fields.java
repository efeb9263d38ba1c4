package cn.briletia.martin.compat;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

import org.apache.thrift.TFieldIdEnum;

/**
 * 
 * NewUser 的字段标识
 * 
 */
@SuppressWarnings("all")
public enum NewUser$_Fields implements TFieldIdEnum {

	/**
	 * Each id must match the field descriptor and the read() case in NewUser.
	 */
	SESSION_ID((short) 1, "session_id"),
	USERNAME((short) 2, "username"),
	ENCRYPTED_PASSWORD((short) 3, "encrypted_password");

	private static final Map byName = new HashMap();

	static {
		// Fills the name index once, when the class loads, from every constant.
		for (NewUser$_Fields field : EnumSet.allOf(NewUser$_Fields.class)) {
			byName.put(field.getFieldName(), field);
		}
	}

	/**
	 * Returns null for an unknown id, so readers can skip fields they do not know.
	 */
	public static NewUser$_Fields findByThriftId(int fieldId) {
		switch (fieldId) {
		case 1: // SESSION_ID
			return SESSION_ID;
		case 2: // USERNAME
			return USERNAME;
		case 3: // ENCRYPTED_PASSWORD
			return ENCRYPTED_PASSWORD;
		default:
			return null;
		}
	}

	/**
	 * Same lookup as findByThriftId, but an unknown id throws IllegalArgumentException and names
	 * the id.
	 */
	public static NewUser$_Fields findByThriftIdOrThrow(int fieldId) {
		NewUser$_Fields fields = findByThriftId(fieldId);
		if (fields == null) {
			throw new IllegalArgumentException("Field " + fieldId + " doesn't exist!");
		}
		return fields;
	}

	/**
	 * Takes the names the wire descriptors use, for example "session_id". An unknown name, or
	 * null, gives null.
	 */
	public static NewUser$_Fields findByName(String name) {
		return (NewUser$_Fields) byName.get(name);
	}

	private final short _thriftId;

	private final String _fieldName;

	private NewUser$_Fields(short thriftId, String fieldName) {
		_thriftId = thriftId;
		_fieldName = fieldName;
	}

	@Override
	public short getThriftFieldId() {
		return _thriftId;
	}

	@Override
	public String getFieldName() {
		return _fieldName;
	}
}
