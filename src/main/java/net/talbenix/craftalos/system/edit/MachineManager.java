/*
 * Holds the machine being edited, a flat list pairing each part with the ConnectionBlock that
 * attaches it, and an IdentManager tracking FunctionalBlock identifiers. setMachine must be called
 * before the other methods, because it builds the list, the checker and the identifier set,
 * placing the root part at index 0 with a null block. Later edits add or remove entries through
 * addToPartsList, addConnectionBlock and removeFunctionalBlock. Lookups by part, block or ray cast
 * scan the list linearly. Saving and text output pass the machine and the list to the
 * MachineWriter.
 */
package net.talbenix.craftalos.system.edit;

import java.util.ArrayList;
import java.util.List;

import net.talbenix.craftalos.game.Machine;
import net.talbenix.craftalos.game.MachineChecker;
import net.talbenix.craftalos.game.Part;
import net.talbenix.craftalos.game.model.Block;
import net.talbenix.craftalos.game.model.ConnectionBlock;
import net.talbenix.craftalos.game.model.FunctionalBlock;
import net.talbenix.glui.model.utils.RayCast;

/**
 * 現在編集中のMachineの管理をするクラス
 */
class MachineManager {
    /**モデルファイルの書き出しを行うオブジェクト*/
    private final MachineWriter writer;
    
    /**現在編集中のMachine*/
    private Machine machine;
    /**Machineの正当性をチェックするMachineChecker*/
    private MachineChecker machineChecker;
    /**Partに対応するConnectionBlock、Machineの最初の要素がnullになる構成になっている*/
    private final List<Pair<ConnectionBlock, Part>> partsList = new ArrayList<>();
    /**識別子管理者オブジェクト*/
    private final IdentManager identManager = new IdentManager();
    
    public MachineManager(MachineWriter writer) {
        this.writer = writer;
    }
    
    //ゲッター
    public IdentManager getIdentManager() {
        return identManager;
    }
    public List<Pair<ConnectionBlock, Part>> getPartsList() {
        return partsList;
    }
    public Machine getMachine() {
        return machine;
    }
    
    public void setMachine(Machine machine) {
        this.machine = machine;
        initMachine();
    }
    
    private void initMachine() {
        // Both collections are emptied so that a previously loaded machine leaves no list entries
        // or identifiers behind.
        partsList.clear();
        identManager.clear();
        machineChecker = new MachineChecker(machine);
        // An empty machine gets a new root part registered in both the list and the machine.
        // Otherwise the existing root is used and its tree is walked.
        if(machine.countPart()==0) {
            Part p = new Part(machine);
            partsList.add(new MachineManager.Pair(null,p));
            machine.addPart(p);
        } else {
            partsList.add(new MachineManager.Pair(null,machine.getRootPart()));
            initAddParts(partsList.get(0).value);
            // Null entries in the functional block list are skipped. Identifiers are collected
            // only in this branch, that is, only for a machine that already had parts.
            machine.getFunctionalBlocks().stream().filter(fb -> fb != null).forEach(fb -> identManager.add(fb.getIdent()));
        }
    }
    
    private void initAddParts(Part part) {
        // Walks the tree depth-first: each ConnectionBlock appends its child part right after the
        // entries added so far and then recurses into that child, so a parent always precedes its
        // children in the list.
        part.setColorType(true, true);
        part.getAllBlocks().forEach(block -> {
            if(block instanceof ConnectionBlock) {
                ConnectionBlock c = (ConnectionBlock)block;
                partsList.add(new MachineManager.Pair(c,c.getChild()));
                initAddParts(c.getChild());
            }
        });
    }
    
    /**
     * MachineCheckerを取得する
     * @return MachineChecker
     */
    public MachineChecker getMachineChecker() {
        return machineChecker;
    }
    
    /**
     * テキストファイルへの書き出しの文字列を作る
     * @return 既存のMachineに従ってテキストファイルを作った時の文字列
     */
    public String makeString() {
        return writer.makeString(machine, partsList);
    }
    
    /**
     * パーツのリストを元にモデルデータを保存する
     * @param fileName 保存するときのファイルの名前
     * @return 保存成功したかどうか
     */
    public boolean saveModel(String fileName) {
        return writer.saveModel(machine, partsList, fileName);
    }
    
    public void addToPartsList(Part p) {
        // Identifiers are made unique first: one that already exists is reassigned through
        // identManager.setIdent, and a new one is recorded as is.
        p.getAllBlocks().stream().filter(b -> b instanceof FunctionalBlock).forEach(b -> {
            //識別子が重複していればidentManagerで再設定
            FunctionalBlock fb = (FunctionalBlock)b;
            if(identManager.contains(fb.getIdent())) identManager.setIdent(fb);
            else identManager.add(fb.getIdent());
        });
        // Each ConnectionBlock of p appends a pair for its child part; p itself gets no entry
        // here. The recursion over getChildren then handles nested parts the same way.
        p.getAllBlocks().stream().filter(b -> b instanceof ConnectionBlock).forEach(b -> {
            ConnectionBlock c = (ConnectionBlock)b;
            partsList.add(new MachineManager.Pair(c,c.getChild()));
        });
        p.getChildren().stream().forEach(m -> addToPartsList((Part)m));
    }
    
    public void removeFunctionalBlock(FunctionalBlock b) {
        // The identifier is released for every FunctionalBlock, but only a ConnectionBlock also
        // detaches the subtree below it.
        identManager.remove(b.getIdent());
        if(b instanceof ConnectionBlock) {
            //ConnectionBlockのとき
            //PartsListから除く
            for(int i=0; i<partsList.size(); i++)
                if(partsList.get(i).key == b) {
                    //さらに、このパーツ以下のブロックを削除リストに
                    Part remove = partsList.remove(i).value;
                    // Recursing on each FunctionalBlock of the removed part frees their
                    // identifiers and removes nested parts in turn. The outer loop breaks after
                    // the first match, so index shifts caused by these removals do not affect it.
                    remove.getAllBlocks().stream().filter(c -> c instanceof FunctionalBlock)
                            .forEach(c -> removeFunctionalBlock((FunctionalBlock)c));
                    //Partを切り離し
                    ((Part)remove.getParent()).removePart(remove);
                    machine.removeMachinePart(remove);
                    break;
                }
        }
    }
    
    /**
     * RayCastの結果から所属するPartを返す
     * @param r RayCastの結果
     * @return 所属するPart、無かったらnull
     */
    public Part getPartByRayCast(RayCast.CastResult r) {
        Part parts = (Part)r.shape.getOwner();
        Block block = parts.getBlockByShape(r.shape);
        
        //所属パーツか子パーツを探す
        int partsNum = -1;
        // A hit on the connection face of a ConnectionBlock selects the child part attached by
        // that block; any other hit selects the part that owns the shape. In both loops the last
        // matching entry wins.
        if(block instanceof ConnectionBlock && ((ConnectionBlock)block).isConnectionFace(r.faceIndex)) {
            //子パーツ
            for(int i=0; i<partsList.size(); i++)
                if(partsList.get(i).key == block) partsNum = i;
        } else {
            //親パーツ
            parts = (Part)r.shape.getOwner();
            for(int i=0; i<partsList.size(); i++)
                if(partsList.get(i).value == parts) partsNum = i;
        }
        // A value of -1 means no entry matched, so the result is null.
        return partsNum<0 ? null : partsList.get(partsNum).value;
    }
    
    /**
     * FunctionalBlockの名前を変更する
     * @param block 名前を変更するFunctionalBlock
     * @param oldName 古い名前
     * @param newName 新しい名前
     */
    public void rename(FunctionalBlock block, String oldName, String newName) {
        // The old name is released first, so renaming a block to its own name does not count as a
        // clash. If the new name is taken, getIdent is given the name with "_" appended.
        identManager.remove(oldName);
        //被ったら再命名
        if(!identManager.contains(newName)) identManager.setIdent(block,newName);
        else identManager.setIdent(block,identManager.getIdent(newName + "_"));
    }
    
    /**
     * 新しくConnectionBlockを追加する
     * @param connectionBlock 追加するConnectionBlock
     */
    public void addConnectionBlock(ConnectionBlock connectionBlock) {
        // The child part is registered with the machine and appended to the list; the identifiers
        // of its blocks are not recorded here.
        getMachine().addMachinePart(connectionBlock.getChild());
        getPartsList().add(new Pair(connectionBlock,connectionBlock.getChild()));
        
    }
    
    /**
     * PartからConnectionBlockを取得する
     * @param part 対象のPart
     * @return Partに対応するConnectionBlock、無かったらnull
     */
    public ConnectionBlock getConnectionBlock(Part part) {
        // Returns the key of the first matching pair, so the root part yields null just as an
        // unknown part does.
        for(int i=0;i<getPartsList().size();i++)
            if(getPartsList().get(i).value == part) return getPartsList().get(i).key;
        return null;
    }
    
    /**
     * ペアを構成するクラス
     * @param <K> キー型、ConnectionBlockに使用
     * @param <V> 値型、Partに使用
     */
    static class Pair<K,V> {
        /**
         * Both fields are final, so a pair can never be repointed after construction.
         */
        final K key;
        final V value;
        Pair(K key,V value) {
            this.key = key;
            this.value = value;
        }
    }
}
