/*
 * Builds and searches a Prolog-style resolution tree one node at a time. Each node holds the goals
 * still to prove, the bindings gathered on its path from the root, its own copy of the clauses and
 * a parent link. Children are built lazily on the first visit, one per clause whose head unifies
 * with the first goal, in clause order. getSolutionNode walks depth first and left to right to a
 * node with no goals left, and when handed the last solution it backtracks through parents to the
 * next untried sibling.
 */
package net.selronor.prolog;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class ResolutionTree {
        /**
         * Bindings gathered from the root down; each child gets a new map, so children do not
         * change their parent's map.
         */
        private Map<Term,Term> subst;
        private List<ResolutionTree> childs;
        /**
         * Goals still to prove, first one next; an empty list marks a solution.
         */
        private List<Term> resolvent;
        private ResolutionTree parent;
        private List<Clause> prog_clauses;
        /**
         * Set by eval; getSolutionNode checks it so each node is expanded only once.
         */
        private boolean is_evaluated = false;
        
        private static final boolean DBG = false;
        
        public ResolutionTree(List<Clause> cl,
                                        List<Term> resolvent,
                                        Map<Term,Term> subst,
                                        List<ResolutionTree> childs,
                                        ResolutionTree parent){
                if(cl == null)
                        throw new NullPointerException("Program clauses are null");
                this.prog_clauses = cl;
                if(resolvent == null)
                        throw new NullPointerException("Resolvent is null");
                this.resolvent = resolvent;
                if(subst == null)
                        this.subst = new HashMap<Term,Term>();
                else
                        this.subst = subst;
                if(childs == null)
                        this.childs = new LinkedList<ResolutionTree>();
                else
                        this.childs = childs;
                this.parent = parent;
        }
        
        public ResolutionTree(List<Clause> cl,List<Term> resolvent,Map<Term,Term> subst,ResolutionTree parent){
                this(cl,resolvent,subst,null,parent);
        }
        
        public ResolutionTree(List<Clause> cl,List<Term> resolvent,ResolutionTree parent){
                this(cl,resolvent,null,null,parent);
        }
        
        private static List<Term> list_from_term(Term t){
                List<Term> tl = new LinkedList<Term>();
                tl.add(t);
                return tl;
        }
        
        /**
         * Root node: its single goal is the query, it has no parent, and its clauses are the
         * program's renamed copies.
         */
        public ResolutionTree(Program p){
                this(p.getClauses(),list_from_term(p.getQuery()),null);
        }
        
        public void addChild(ResolutionTree t){
                childs.add(t);
        }
        
        public Map<Term,Term> getSubstitutions(){
                return subst;
        }
        
        /**
         * After eval this means no clause head matched the first goal; an unevaluated node with
         * goals also reports true, so the result only has meaning after eval.
         */
        public boolean isFail(){
                return !resolvent.isEmpty() && childs.isEmpty();
        }
        
        public void cut(ResolutionTree t){
                throw new RuntimeException("Unimplemented");
        }
        
        /**
         * A node with no goals is a solution and gets no children; otherwise the first goal is
         * resolved against each clause in turn.
         */
        private void eval(){
                if(resolvent.isEmpty()){
                        is_evaluated = true;
                        return;
                }
                Term t = resolvent.get(0);
                for(Clause c: prog_clauses){
                        if(c.unifies(t)){
                                //Acumulate substitutions in new map
                                Map<Term,Term> new_subst = c.substitute(t);
                                //Apply substitutions from this tree
                                for(Term key: subst.keySet()){
                                        // For each binding on this path: if the head match binds
                                        // the same key to a variable this path leaves unbound,
                                        // that variable takes this path's value; if it binds the
                                        // key to a non-variable, only a warning is printed. Keys
                                        // the match leaves unbound are copied over unchanged.
                                        if(new_subst.get(key) != null){
                                                if(subst.get(new_subst.get(key)) != null){
                                                        //Already bound in this tree, keep it
                                                }else if(new_subst.get(key).getType() == Term.termType.VARIABLE){
                                                        new_subst.put(new_subst.get(key),subst.get(key));
                                                }else{
                                                        System.out.printf("WARNING: Cannot set (%s)->(%s) since left term is not a Variable.\n",
                                                                new_subst.get(key).toString(),subst.get(key).toString());
                                                }
                                        }else
                                                new_subst.put(key,subst.get(key));
                                }
                                //For a given clause, build a Resolvent with the given substitution
                                List<Term> child_resolvent = new LinkedList<Term>();
                                // The clause body, with head bindings applied and then resolved
                                // under the merged map, goes ahead of the remaining goals, so the
                                // newest subgoals are proved first.
                                List<Term> new_resolvent = new LinkedList<Term>();
                                for(Term new_goal: c.applyClause(t))
                                        new_resolvent.add(PrologMain.exhaust_term(new_goal,new_subst));
                                

                                // Trace: resolvent [p(X), q(X)] with clause p(a) gives {X->a} and
                                // an empty body, so the child's resolvent is [q(a)].
                                child_resolvent.addAll(new_resolvent);
                                //The remaining goals, but t, get the same substitutions
                                for(Term old_goal: resolvent.subList(1,resolvent.size()))
                                        child_resolvent.add(PrologMain.exhaust_term(old_goal,new_subst));
                                
                                // Every clause is copied again with each variable renamed one step
                                // further, X#1 to X#2, so variables bound at this step stay apart
                                // from those used deeper down.
                                List<Clause> new_program = new LinkedList<Clause>();
                                for(Clause pc: prog_clauses)
                                        new_program.add(pc.getCopy());
                                
                                ResolutionTree new_child = new ResolutionTree(new_program,child_resolvent,new_subst,this);
                                childs.add(new_child);
                        }
                }
                is_evaluated = true;
        }
        
        /**
         * Returns the next solution node, or null once the tree is exhausted. With ignore_node
         * null it descends to the leftmost solution; with ignore_node set to a child it resumes at
         * that child's next sibling.
         */
        public ResolutionTree getSolutionNode(ResolutionTree ignore_node){
                if(!is_evaluated)
                        eval();

                // This node is the one to skip, so the parent is asked to move past it; at the
                // root the search ends.
                if(ignore_node == this){
                        if(parent != null)
                                return parent.getSolutionNode(ignore_node);
                        else
                                return null;
                }

                //Evaluate childs
                if(childs.isEmpty()){
                        //If we dont have more childs, check if failed and go up or return
                        if(isFail()){
                                // A dead end passes itself to the parent as the node to skip, so
                                // the parent tries the next sibling.
                                if(parent != null)
                                        return parent.getSolutionNode(this);
                                else
                                        return null;
                        }else
                                return this;
                }else if(ignore_node == null){
                        ResolutionTree rt = childs.get(0);
                        return rt.getSolutionNode();
                }else{
                        int i=0;
                        // If ignore_node is not among the children, i ends at childs.size() and
                        // the next lookup fails as well, so the search moves up.
                        while(i<childs.size() && childs.get(i) != ignore_node)
                                i++;
                        
                        try{
                                ResolutionTree rt = childs.get(i+1);
                                return rt.getSolutionNode();
                        }catch(IndexOutOfBoundsException ex){
                                //If it failed, i is over the max index, go up
                                //If parent == null and addingchilds fail, there's no more solutions
                                if(parent != null)
                                        return parent.getSolutionNode(this);
                                else
                                        return null;
                        }
                }
        }
        
        public ResolutionTree getSolutionNode(){
                return getSolutionNode(null);
        }
        
        public String rootToString(){
                if(parent == null)
                        return toString();
                else
                        return parent.rootToString();
        }
        
        /**
         * Each level is prefixed with depth copies of "   |", and children print one level deeper
         * to form an indented tree.
         */
        public String toString(int depth){
                String rv = "";
                for(int i=0;i<depth;i++)
                        rv = "   |" + rv;
                rv += ">Eval: " + (is_evaluated?"true":"false") +
                                " Resolvent: " + resolvent.toString() +
                                " Subst: " + subst.toString();
                for(ResolutionTree son : childs)
                        rv += "\n" + son.toString(depth+1);
                return rv;
        }
        
        public String toString(){
                return toString(0);
        }
}
