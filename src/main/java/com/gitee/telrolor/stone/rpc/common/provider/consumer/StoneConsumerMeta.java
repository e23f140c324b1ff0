/*
 * Keeps a static, process-wide registry of provider addresses for each service name and picks one
 * address per call. addStoneUrl and resetStoneUrls fill and prune the registry, and findVersion
 * reads it; all three are synchronized on the class, so updates and picks don't interleave. An
 * address can only be picked while its weight is above 50. An address missing from a refresh is
 * first demoted below that line and then removed on a later refresh. Every failed pick replaces
 * appsHashCode with a new random UUID.
 */
package com.gitee.telrolor.stone.rpc.common.provider.consumer;

import com.gitee.telrolor.stone.commmon.errorEnum.ErrorEnum;
import com.gitee.telrolor.stone.rpc.common.errorenum.RpcErrorEnum;
import com.gitee.telrolor.stone.rpc.common.exception.RPCException;
import com.gitee.telrolor.stone.rpc.common.provider.producer.StoneProviderMeta;
import com.gitee.telrolor.stone.rpc.common.support.StoneURL;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.springframework.util.CollectionUtils;

/**
 * 消费者数据容器
 *
 */
public   class StoneConsumerMeta {

    /**
     * 服务名称 -> 服务地址列表
     */
    private static ConcurrentHashMap<String,List<StoneURL>> consumerMap=new ConcurrentHashMap<>();

    /**
     * Gets a new random UUID on each failed lookup, so its value changes whenever no usable
     * address was found.
     */
    private static String appsHashCode="";


    /**
     * 添加服务地址,同host同port的地址会被替换并沿用原权重
     */
    public static  synchronized  void  addStoneUrl(String serverName,StoneURL stoneURL){
        List<StoneURL> list = consumerMap.get(serverName);
        if(CollectionUtils.isEmpty(list)){
            list = new ArrayList<>();
        }
        // Matches by host and port within this service's list, and the new object takes the old
        // one's place.
        Optional<StoneURL> first = list.stream().filter(v -> v.getHost().equals(stoneURL.getHost()) && v.getPort() == stoneURL.getPort()).findFirst();
        if(first.isPresent()){
            StoneURL  existingURL= first.get();
            list.remove(existingURL);
            // Example: an old weight of 40 becomes 51, just above the eligibility line of 50, so
            // the re-announced endpoint can be picked again; an old weight of 70 is kept by
            // sharing the same counter object.
            if(existingURL.getWeight()<50){
                //去除死掉的情况给比率 越大越好 50比较低 给51则可
                stoneURL.setWeightAtomic(new AtomicInteger(51));
            }else {
                stoneURL.setWeightAtomic(existingURL.getWeightAtomic());
            }
            stoneURL.setCallsAtomic(new AtomicInteger(0));
        }
        list.add(stoneURL);
        consumerMap.put(serverName,list);
    }

    /**
     * 用新的地址列表刷新容器,不在列表中的地址降权或删除
     * @param list
     */
    public  static  synchronized  void  resetStoneUrls(List<StoneURL> list){
        if(CollectionUtils.isEmpty(list)){
            return;
        }
        //去重
        Map<String,StoneURL> map=new HashMap<>();
        // Registers each address and records its serverName`host`port key, the identity used below
        // to find addresses missing from this refresh.
        list.forEach(v->{
            addStoneUrl(v.getServerName(),v);
            map.put(v.getServerName()+"`"+v.getHost()+"`"+v.getPort(),v);
        });
        Enumeration<String> keys = consumerMap.keys();
        String key;
        while (keys.hasMoreElements()){
            key =keys.nextElement();
            List<StoneURL> stoneURLS = consumerMap.get(key);
            Iterator<StoneURL> iterator = stoneURLS.iterator();
            while (iterator.hasNext()){
                StoneURL next = iterator.next();
                StoneURL stoneURL = map.get(next.getServerName() + "`" + next.getHost() + "`" + next.getPort());
                if(Objects.isNull(stoneURL)){
                    // Example: an absent address at weight 80 drops to 35 with its calls reset,
                    // which takes it out of picks; if it is still absent at the next refresh, 35
                    // is not above 50, so it is removed.
                    if(next.getWeight()<=50){//权重不高于50,则删除
                        iterator.remove();
                    }else{
                        next.setCallsAtomic(new AtomicInteger(0));
                        next.setWeightAtomic(new AtomicInteger(35));
                    }
                }
            }
        }

    }


    /**
     * Looks up the addresses for the provider's service name and turns its version string into a
     * number through StoneConsumerVersion before picking.
     */
    public  static  synchronized  StoneURL findVersion(StoneProviderMeta stoneProviderMeta) {
        String serverName = stoneProviderMeta.getServerName();
        String serverVersion = stoneProviderMeta.getServerVersion();
        List<StoneURL> urls = consumerMap.get(serverName);
        if(CollectionUtils.isEmpty(urls)){
            appsHashCode=UUID.randomUUID().toString();
            //重置哈西码
            throw new RPCException(RpcErrorEnum.NOTFOUNDSERVER.getCode(),RpcErrorEnum.NOTFOUNDSERVER.getMessage());
        }
        StoneConsumerVersion consumerVersion=new StoneConsumerVersion(serverVersion);
        long numberVersion = consumerVersion.getNumberVersion();
        return getFirstStoneUrl(urls, numberVersion);
    }

    private static StoneURL  getFirstStoneUrl(List<StoneURL> urls,long version){
        // Only addresses with weight above 50 take part, grouped by their numeric version.
        Map<Long, List<StoneURL>> urlInfos = urls.stream().filter(v -> v.getWeightAtomic().get() > 50)
                .collect(Collectors.groupingBy(StoneURL::getNumberVersion));
        Stream<Long> stoneURLVersionStream = urlInfos.keySet().stream().sorted(Comparator.naturalOrder());
        // Version 0 takes the lowest available version group and, within it, the highest weight,
        // breaking ties by the fewest calls.
        if(version==0&&!urlInfos.isEmpty()){
            Optional<StoneURL> urlOptional = urlInfos.get(stoneURLVersionStream.findFirst().get()).stream().sorted(Comparator.comparing(StoneURL::getWeight, Comparator.reverseOrder()).thenComparingLong(StoneURL::getCalls)).findFirst();
            if(urlOptional.isPresent()){
                return urlOptional.get();
            }
        }
        // Otherwise finds the smallest distance between any available version and the requested
        // one; chooseStoneURL turns that distance back into a version.
        Optional<Long> aroundNumberVersionOption = stoneURLVersionStream
                .map(v -> Math.abs(v - version)).sorted().findFirst();
        if(aroundNumberVersionOption.isPresent()){
            Optional<StoneURL> stoneURLOptional = chooseStoneURL(version, urlInfos, aroundNumberVersionOption);
            if(stoneURLOptional.isPresent()){
                return stoneURLOptional.get();
            }
        }
        appsHashCode=UUID.randomUUID().toString();
        //重置哈西码
        throw new RPCException(ErrorEnum.NOSERVICE.getCode(), ErrorEnum.NOSERVICE.getMessage());
    }

    private static Optional<StoneURL> chooseStoneURL(long version, Map<Long, List<StoneURL>> urlInfos, Optional<Long> aroundNumberVersionOption) {
        // Tries the higher version first: a request for 5 with versions 3 and 7 gives distance 2
        // and picks 7; with versions 4 and 7 the distance is 1, 6 is absent, so 4 is picked.
        List<StoneURL> stoneURLS = urlInfos.get(version + aroundNumberVersionOption.get());
        if (CollectionUtils.isEmpty(stoneURLS)) {
            stoneURLS = urlInfos.get(version - aroundNumberVersionOption.get());
        }
        return stoneURLS.stream()
                .sorted(Comparator.comparing(StoneURL::getWeight, Comparator.reverseOrder()).thenComparingLong(StoneURL::getCalls)).findFirst();
    }

    public static String getAppsHashCode() {
        return appsHashCode;
    }
}
