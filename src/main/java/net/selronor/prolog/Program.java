/*
 * Bundles a goal term with the clause list it is solved against; the resolution tree reads both
 * through the getters. The constructor rejects a null query, treats a null clause list as empty,
 * and keeps its own list of clause copies rather than the caller's.
 */
package net.selronor.prolog;

import java.util.LinkedList;
import java.util.List;

public class Program{
        private List<Clause> clauses;
        
        Term query;
        
        public Program(List<Clause> c,Term query) {
                if(query == null)
                        throw new NullPointerException();
                if(c == null)
                        this.clauses = new LinkedList<Clause>();
                else{
                        this.clauses = new LinkedList<Clause>();
                        for(Clause cl : c){
                                // getCopy renames every variable, e.g. X becomes X#1, so clause
                                // variables stay apart from the query's own names.
                                clauses.add(cl.getCopy());
                        }
                }
                this.query = query;
        }
        
        public List<Clause> getClauses(){
                return clauses;
        }
        
        public Term getQuery(){
                return query;
        }
        
        public String toString(){
                return "Goal: " + query.toString() + " Caluses: " + clauses.toString();
        }
}
