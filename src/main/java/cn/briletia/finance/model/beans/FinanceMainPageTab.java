/*
 * Describes one main-page tab as a serializable value with a module name, a display name, a
 * position, an id and an integer type. The two constants supply the type codes 1 and 2, but
 * setType stores any int it is given.
 */
package cn.briletia.finance.model.beans;

import java.io.Serializable;

//首页-TAB相关
public class FinanceMainPageTab implements Serializable {

    private static final long serialVersionUID = 5335835720022852727L;

    private String module_name;
    private String name;
    private int position;
    private int id;

    private int type;

    public static final int TYPE_AGENT = 1;
    public static final int TYPE_PROJECT = 2;

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        FinanceMainPageTab that = (FinanceMainPageTab) o;

        // All five fields take part: the three ints are checked first, then each string, where
        // null equals only null.
        if (position != that.position) return false;
        if (id != that.id) return false;
        if (type != that.type) return false;
        if (module_name != null ? !module_name.equals(that.module_name) : that.module_name != null)
            return false;
        return name != null ? name.equals(that.name) : that.name == null;

    }

    @Override
    public int hashCode() {
        // Folds the same five fields that equals uses with the 31 multiplier, so equal tabs always
        // get equal hashes; a null string contributes 0.
        int result = module_name != null ? module_name.hashCode() : 0;
        result = 31 * result + (name != null ? name.hashCode() : 0);
        result = 31 * result + position;
        result = 31 * result + id;
        result = 31 * result + type;
        return result;
    }

    public int getId() {
        return id;
    }

    public String getModule_name() {
        return module_name;
    }

    public String getName() {
        return name;
    }

    public int getPosition() {
        return position;
    }

    public int getType() {
        return type;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setModule_name(String module_name) {
        this.module_name = module_name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void setType(int type) {
        this.type = type;
    }
}
