/*
 * Wraps a list of CommandsFilter as the fastjson property filter, set only through the
 * constructor, which keeps the given list reference.
 */
package im.micro.dimm.hibox.provision.services.models;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.List;

public class ResponseFilterList {

    @JSONField
    private List<CommandsFilter> filter;

    public ResponseFilterList(List<CommandsFilter> filter) {
        this.filter = filter;
    }

    public List<CommandsFilter> getFilter() {
        return filter;
    }

}
