/*
 * Repairs missing is-a relations in the editor's active OWL ontology with the help of its
 * reasoner. getSourceandTargetSet gives each missing relation A ⊑ B its candidate sources and
 * targets, and recursively derives further candidate relations from existential restrictions.
 * repairMultipleIsA keeps the most informative validated relations for each missing relation. It
 * then drops those that getRedundantRelations finds entailed by the ontology plus the rest,
 * testing this by editing the live ontology. Its counters and repairsForSingle feed printed
 * statistics, and checkSubClassOfAxiom answers from a hypothesis list or the console.
 */
package se.ixvotia.ida.repose.util;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Scanner;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.protege.editor.owl.OWLEditorKit;
import org.semanticweb.owlapi.model.ClassExpressionType;
import org.semanticweb.owlapi.model.OWLClass;
import org.semanticweb.owlapi.model.OWLClassExpression;
import org.semanticweb.owlapi.model.OWLObjectProperty;
import org.semanticweb.owlapi.model.OWLObjectSomeValuesFrom;
import org.semanticweb.owlapi.model.OWLOntology;
import org.semanticweb.owlapi.model.OWLOntologyCreationException;
import org.semanticweb.owlapi.model.OWLOntologyManager;
import org.semanticweb.owlapi.model.OWLSubClassOfAxiom;
import org.semanticweb.owlapi.reasoner.OWLReasoner;

public class ELDebugger {

    public ArrayList<String> relationsString;
    public OWLOntology ontology;
    public OWLReasoner reasoner;

    /**
     * Reset by each repairMultipleIsA call; doStatisticsSingle increments the latter two.
     */
    private int derivable;
	private int moreInformative;
	private int repairedByItself;

	
    public OWLOntologyManager manager;
    /**
     * When non-null, checkSubClassOfAxiom only tests membership here and never prompts.
     */
    public ArrayList<OWLSubClassOfAxiom> hypothesis;
    public ArrayList<OWLSubClassOfAxiom> missingRelations;
    /**
     * Console answers, cached so each axiom is asked about once.
     */
    public ArrayList<OWLSubClassOfAxiom> correctRelations;
    public ArrayList<OWLSubClassOfAxiom> incorrectRelations;
	/**
	 * Maps each actually missing relation to its most informative validated relations. It is
	 * rebuilt by repairMultipleIsA and read by doStatistics, so doStatistics needs that call
	 * first.
	 */
	public  HashMap<MyLink,Set<MyLink>>  repairsForSingle;
    public OWLEditorKit editorKit;

    /**
     * Ontology and reasoner are read once here, so a later switch of active ontology or reasoner
     * is not seen by this instance.
     */
    public ELDebugger(OWLEditorKit editorKit){
    	this.editorKit = editorKit;
        ontology = editorKit.getOWLModelManager().getActiveOntology();
        manager = ontology.getOWLOntologyManager();
        missingRelations = new ArrayList<OWLSubClassOfAxiom>();
        reasoner = editorKit.getModelManager().getReasoner();
        correctRelations = new ArrayList<OWLSubClassOfAxiom>();
        incorrectRelations = new ArrayList<OWLSubClassOfAxiom>();
    }
    
    /**
     * The given list becomes missingRelations itself, not a copy.
     */
    public ELDebugger(ArrayList<OWLSubClassOfAxiom> missing, OWLEditorKit editorKit){
        ontology = editorKit.getOWLModelManager().getActiveOntology();
        manager = ontology.getOWLOntologyManager();
        missingRelations = missing;
        reasoner = editorKit.getModelManager().getReasoner();
        correctRelations = new ArrayList<OWLSubClassOfAxiom>();
        incorrectRelations = new ArrayList<OWLSubClassOfAxiom>();
    }
  
   public ELDebugger(ArrayList<OWLSubClassOfAxiom> missing, ArrayList<OWLSubClassOfAxiom> hypot,OWLEditorKit editorKit){
       ontology = editorKit.getOWLModelManager().getActiveOntology();
       manager = ontology.getOWLOntologyManager();
       missingRelations = missing;
       hypothesis = hypot;
       reasoner = editorKit.getModelManager().getReasoner();
       correctRelations = new ArrayList<OWLSubClassOfAxiom>();
       incorrectRelations = new ArrayList<OWLSubClassOfAxiom>();
   }

    public static void main(String[] args) throws OWLOntologyCreationException, IOException {
    }

    /**
     * Works in place: it drops from validatedRelations every member that another member makes
     * derivable and returns the same set. Removal waits until after the loop so the set is not
     * changed while it is being iterated.
     */
    public Set<MyLink> repairSingleIsA(MyLink missing, Set<MyLink> validatedRelations){
        //remove relations that are less informative than another validated relation
        Set<MyLink> relationsToRemove = new HashSet<MyLink>();
        for(MyLink i:validatedRelations){
            relationsToRemove.addAll(getLessInformative(i,validatedRelations));
        }
        validatedRelations.removeAll(relationsToRemove);

        return validatedRelations;
    }

    /**
     * Needs each missing relation's validated relations to be set beforehand. Returns the kept
     * repairs, which can include missing relations themselves as well as newly proposed ones.
     */
    public Set<MyLink> repairMultipleIsA(Set<MyLink> missingRelations) throws IOException{

    Set<MyLink> solutionSet = new HashSet<MyLink>();
    Set<MyLink> solution = new HashSet<MyLink>(); //remove redundant relations

    Set<MyLink> actualMissing = new HashSet<MyLink>();
    // Input relations not flagged as missing get no repair and no statistics.
    for(MyLink rel:missingRelations){
        if(rel.isMissingRelation()){
            actualMissing.add(rel);
        }
    }
    Logger.getLogger(ELDebugger.class.getName()).log(Level.INFO, "New iteration starting");

    Logger.getLogger(ELDebugger.class.getName()).log(Level.INFO, "Missing in number:{0}",actualMissing.size());
    Logger.getLogger(ELDebugger.class.getName()).log(Level.INFO, "Missing relations are:{0}",actualMissing);
    repairedByItself=0;
    moreInformative=0;
    derivable=0;
    repairsForSingle = new HashMap<MyLink,Set<MyLink>>();
    for (MyLink missing: actualMissing){

        Set<MyLink> solutionsForSingle = new HashSet<MyLink>();
        Set<MyLink>  relationsToRemove = new HashSet<MyLink>();

        // This loop has no braces, so its body is only the next statement.
        for(MyLink i:missing.getValidatedRelations())

        relationsToRemove.addAll(getLessInformative(i,missing.getValidatedRelations()));
        solutionsForSingle = setOperator.doMinus(missing.getValidatedRelations(), relationsToRemove);
        solutionSet.addAll(solutionsForSingle);
        repairsForSingle.put(missing,solutionsForSingle);
        doStatisticsSingle(solutionsForSingle,missing);
    }


    // Redundancy is judged across every relation's repairs together, so a repair kept for one
    // relation can be dropped because others entail it.
    Set<MyLink> redundantRelations = getRedundantRelations(solutionSet);

    solutionSet.removeAll(redundantRelations);
    solution.addAll(solutionSet);

	doStatistics(solution);
    Logger.getLogger(ELDebugger.class.getName()).log(Level.INFO, "Repaired by more informative:{0}",moreInformative);
    Logger.getLogger(ELDebugger.class.getName()).log(Level.INFO, "Repaired by itself:{0}",repairedByItself);
    Logger.getLogger(ELDebugger.class.getName()).log(Level.INFO, "Number of new relations:{0}",setOperator.doMinus(solution, actualMissing).size());
    Logger.getLogger(ELDebugger.class.getName()).log(Level.INFO, "New relations:{0}",setOperator.doMinus(solution, actualMissing));
    Logger.getLogger(ELDebugger.class.getName()).log(Level.INFO, "Number of the missing relations in the new set total:{0}",solution.size());
        for (MyLink l : repairsForSingle.keySet()){
        Logger.getLogger(ELDebugger.class.getName()).log(Level.INFO, "Repair for:{0} are {1}",new Object[]{l,repairsForSingle.get(l)});
    }
    Logger.getLogger(ELDebugger.class.getName()).log(Level.INFO, "Repairing:{0}",solution.size());
    Logger.getLogger(ELDebugger.class.getName()).log(Level.INFO, "Solution/missing relations are:{0}",solution);

    return solution;
    }

    /**
     * True when some axiom K ⊑ L in solutions makes A ⊑ B follow: A is K or below K, and L is B or
     * below B, giving A ⊑ K ⊑ L ⊑ B. Both sides of each axiom are read with asOWLClass, so they
     * must be named classes.
     */
    boolean isLessInformative (OWLClass A, OWLClass B, ArrayList<OWLSubClassOfAxiom> solutions){

        for (int i=0; i<solutions.size();i++){
            OWLClass K = solutions.get(i).getSubClass().asOWLClass();
            OWLClass L = solutions.get(i).getSuperClass().asOWLClass();

            if ((K.equals(A) || reasoner.getSubClasses(K,false).containsEntity(A)) //A is less general
                    && (L.equals(B)  || reasoner.getSubClasses(B,false).containsEntity(L))){ // L is less general than B
                    return true;
            }
        }
        return false;

    }

    boolean checkSubClassOfAxiom(OWLSubClassOfAxiom sub) throws IOException{

        if (hypothesis==null){
            if (correctRelations.contains(sub)){
                return true;
            }
            if (incorrectRelations.contains(sub)){
                return false;
            }

            System.out.println("Is:"+sub.getSubClass()+ " -> "+sub.getSuperClass() +" correct? (Y/N)");

            // Loops until it reads y or n in either case, caching the answer in the matching list;
            // other input prints a hint and reads again. End of input makes nextLine throw.
            Scanner in = new Scanner(System.in);
            String input = "";
            while (!input.equalsIgnoreCase("y")&&!input.equalsIgnoreCase("n")){
                input = in.nextLine();
                if (input.equalsIgnoreCase("Y")){
                    correctRelations.add(sub);
                    return true;
                }
                else if (input.equalsIgnoreCase("N")){
                    incorrectRelations.add(sub);
                    return false;
                }
                else {
                    System.out.println("Incorrect input. Try again!");
                }
            }
            return false;
        }

        else {
            if (hypothesis.contains(sub)) return true;
            else return false;
        }
    }

    /**
     * Builds the source side for A: A itself, each inferred superclass, and the anonymous
     * superclasses asserted for any of those. Each member is converted with asOWLClass, so cls and
     * its inferred superclasses must be named.
     */
    Set<OWLClassExpression> getSourceSet(OWLClassExpression cls){

        Set<OWLClassExpression> source = new HashSet<OWLClassExpression>();
        source.add(cls);
        source.addAll(reasoner.getSuperClasses(cls,false).getFlattened());
        // Extra members go into helper and join source after the loop, since adding to source
        // while iterating it would throw ConcurrentModificationException.
        ArrayList<OWLClassExpression> helper =  new ArrayList<OWLClassExpression>();

        //get all anonymous superclasses
        for (OWLClassExpression i : source){
           Set<OWLSubClassOfAxiom> axioms = ontology.getSubClassAxiomsForSubClass(i.asOWLClass());
           Iterator iter = axioms.iterator();
            while (iter.hasNext()){
                OWLSubClassOfAxiom axiom = (OWLSubClassOfAxiom)iter.next();
                if (axiom.getSuperClass().isAnonymous()){
                    helper.add(axiom.getSuperClass());
                }
            }
        }
        source.addAll(helper);
        return source;
    }

    /**
     * Mirrors getSourceSet for B: B itself, each inferred subclass, and the existential
     * restrictions asserted as subclasses of any of those. Asserted subclasses of other shapes are
     * left out.
     */
    Set<OWLClassExpression> getTargetSet(OWLClassExpression cls){

        Set<OWLClassExpression> target = new HashSet<OWLClassExpression>();

        target.add(cls);
        target.addAll(reasoner.getSubClasses(cls,false).getFlattened());
        ArrayList<OWLClassExpression> helper =  new ArrayList<OWLClassExpression>();

        for (OWLClassExpression i : target){
            if (i.asOWLClass().isBottomEntity()) continue;
           Set<OWLSubClassOfAxiom> axioms = ontology.getSubClassAxiomsForSuperClass(i.asOWLClass());
           Iterator iter = axioms.iterator();
            while (iter.hasNext()){
                
                OWLSubClassOfAxiom axiom = (OWLSubClassOfAxiom)iter.next();    
                    if (axiom.getSubClass().isAnonymous()  ){
                        if (!axiom.getSubClass().getClassExpressionType().equals(ClassExpressionType.OBJECT_INTERSECTION_OF)){
                            if (axiom.getSubClass().getClassExpressionType().equals(ClassExpressionType.OBJECT_SOME_VALUES_FROM)){        
                                helper.add(axiom.getSubClass());
                            }
                        }
                        
                    }
            }
        }
        target.addAll(helper);
        return target;
    }
    /**
     * For each existential ∃r.C in t, yields ∃r.D for every class D the reasoner lists below C. C
     * itself, the inputs and non-existential members are not in the result. The filler and
     * property are the first ones found in the signature.
     */
    Set<OWLClassExpression> extendTargetSet(Set<OWLClassExpression> t){

       Set<OWLClassExpression> target = new HashSet<OWLClassExpression>();

       for (OWLClassExpression i:t){
          if (i.getClassExpressionType().equals(ClassExpressionType.OBJECT_SOME_VALUES_FROM))  {
              OWLClass cls = i.getClassesInSignature().iterator().next();

              OWLObjectProperty objProp = i.getObjectPropertiesInSignature().iterator().next();
              Set<OWLClass> subClasses = reasoner.getSubClasses(cls,false).getFlattened();
              for (OWLClass j:subClasses){
                  OWLObjectSomeValuesFrom exp =   manager.getOWLDataFactory().getOWLObjectSomeValuesFrom(objProp,j);
                  target.add(exp);
              }
          }
       }
       return target;
    }

    /**
     * Stores on each missing A ⊑ B its named candidate sources and targets. It then returns the
     * missing relations plus every relation derived, recursively, from the existential
     * restrictions around them.
     */
    public Set<MyLink> getSourceandTargetSet(Set<MyLink> missingIsARelations){

      Set<MyLink> resultMissing = new HashSet<MyLink>();

      for(MyLink missing: missingIsARelations){
          Set<MyLink> foundMissingRelations = new HashSet<MyLink>();

          Set<OWLClass> sourceSet = new HashSet<OWLClass>();
          Set<OWLClass> targetSet = new HashSet<OWLClass>();
          Set<OWLClassExpression> additionalSource = new HashSet<OWLClassExpression>();
          Set<OWLClassExpression> additionalTarget = new HashSet<OWLClassExpression>();
          
          for (OWLClassExpression clsExpression : getSourceSet(missing.getA())){
                    // Anonymous expressions and classes whose IRI contains elmatch are never
                    // direct candidates. Existential restrictions among them are kept for deriving
                    // relations, and the rest are dropped.
                    if (clsExpression.isAnonymous() || clsExpression.asOWLClass().getIRI().toString().contains("elmatch")){
                        if (clsExpression.getClassExpressionType().equals(ClassExpressionType.OBJECT_SOME_VALUES_FROM)){
                            additionalSource.add(clsExpression);
                        }
                    }
                    else {
                        sourceSet.add(clsExpression.asOWLClass());
                    }
                }
          for (OWLClassExpression clsExpression : getTargetSet(missing.getB())){
                    if (clsExpression.isAnonymous() || clsExpression.asOWLClass().getIRI().toString().contains("elmatch")){
                        if (clsExpression.getClassExpressionType().equals(ClassExpressionType.OBJECT_SOME_VALUES_FROM)){
                            additionalTarget.add(clsExpression);
                        }
                    }
                    else {
                        targetSet.add(clsExpression.asOWLClass());
                    }
                }


          sourceSet.remove(ontology.getOWLOntologyManager().getOWLDataFactory().getOWLThing());
          targetSet.remove(ontology.getOWLOntologyManager().getOWLDataFactory().getOWLNothing());

          //a class already in an is-a relation with the other end can't be a candidate for a new relation
          sourceSet=setOperator.doMinus(sourceSet,reasoner.getSuperClasses(missing.getB(),false).getFlattened());
          // For example, for missing Dog ⊑ Pet with Dog ⊑ Animal and Pet ⊑ Animal inferred, Animal
          // leaves the sources, and a class inferred below both Dog and Pet leaves the targets.
          targetSet=setOperator.doMinus(targetSet,reasoner.getSubClasses(missing.getA(),false).getFlattened());
          missing.setSourceAndTargetSet(sourceSet, targetSet);

          System.out.println("These are overlapping candidates:"+ setOperator.doIntersect(foundMissingRelations, getAdditionalMissingIsaRelations(additionalSource,additionalTarget)));

          // getAdditionalMissingIsaRelations calls back into this method, so derived relations
          // already carry their own sets and may bring relations derived from them.
          foundMissingRelations.addAll(getAdditionalMissingIsaRelations(additionalSource,additionalTarget));

          for (MyLink i:foundMissingRelations){
            JustificationTracker.getInstance().addSourceForRelation(i,missing);
          }

          foundMissingRelations.add(missing); //starting missing relation is also a candidate

          resultMissing.addAll(foundMissingRelations);
      }

      return resultMissing;

      }

      /**
       * Pairs each source restriction ∃r.C with each target restriction ∃r.D over the same
       * property set and proposes C ⊑ D, since A ⊑ ∃r.C and ∃r.D ⊑ B then give A ⊑ B. For example,
       * A ⊑ ∃partOf.Heart with ∃partOf.Organ ⊑ B proposes Heart ⊑ Organ.
       */
      Set<MyLink> getAdditionalMissingIsaRelations (Set<OWLClassExpression> sourceSet,Set<OWLClassExpression> targetSet){
           Set<MyLink> resultMissing = new HashSet<MyLink>();

           for (OWLClassExpression clsEA : sourceSet){
               for (OWLClassExpression clsEB : targetSet){
                      if (clsEA.getObjectPropertiesInSignature().equals(clsEB.getObjectPropertiesInSignature())){
                            OWLClass clsA = clsEA.getClassesInSignature().iterator().next();
                            OWLClass clsB = clsEB.getClassesInSignature().iterator().next();
                            if (clsB.getIRI().toString().contains("elmatch")){
                                continue;
                            }
                            MyLink AB;
                            if (clsA.getIRI().toString().startsWith("http://elmatch/newOpsupConcept")){ //generated concepts are replaced by their direct superclasses
                                    // Uses only direct superclasses, minus those whose IRI
                                    // contains elmatch, so a generated filler with only such
                                    // parents yields no relation.
                                    Set<OWLClass> sups = reasoner.getSuperClasses(clsA, true).getFlattened();

                                    for (OWLClass sup : sups) {
                                        if (sup.getIRI().toString().contains("elmatch")){
                                            continue;
                                        }

                                        AB = MyLink.fromString(null, sup, clsB, ontology, reasoner);
                                        resultMissing.add(AB);
                                        
                                    }
                                     
                            }
                            else if (!clsA.getIRI().toString().contains("elmatch")){
                                   AB = MyLink.fromString(null, clsA, clsB, ontology, reasoner);
                                    resultMissing.add(AB);
                            }

                      }
               }
           }
           // Recursion ends once a round finds no matching pair, since an empty input set gives an
           // empty result.
           return getSourceandTargetSet(resultMissing);
       }

     /**
      * Collects the members K ⊑ L that relation A ⊑ B makes derivable: K is A or below A, and L is
      * B or above B, except a member with A and B as its ends. For example, Dog ⊑ Mammal removes
      * Puppy ⊑ Animal when Puppy ⊑ Dog and Mammal ⊑ Animal are inferred.
      */
     private Set<MyLink> getLessInformative(MyLink relation, Set<MyLink> validatedRelations){

        HashSet<MyLink> toRemove = new HashSet<MyLink>();

        for (MyLink  i:validatedRelations){

            OWLClass K = i.getA();
            OWLClass L = i.getB();


            // Skip i when it has the same ends, when K is neither A nor below A, or when L is
            // neither B nor above B.
            if ((relation.getA().equals(K) && relation.getB().equals(L)) ||
                    (!(relation.getA().equals(K)) && !(reasoner.getSubClasses(relation.getA(),false).containsEntity(K))) ||
                    (!(relation.getB().equals(L)) && !(reasoner.getSubClasses(L,false).containsEntity(relation.getB())))){
                    continue;
            }
            toRemove.add(i);
        }
        return toRemove;
    }
    /**
     * All relations are asserted, then each is retracted in turn: if the reasoner still infers A ⊑
     * B, it is redundant and stays retracted; otherwise it is re-added. Keeping redundant ones out
     * stops two relations that entail each other from both being dropped, and set order picks
     * which one goes. For example, among A ⊑ B, B ⊑ C and A ⊑ C, only A ⊑ C is redundant.
     */
    public Set<MyLink> getRedundantRelations (Set<MyLink> solutionSet){

        Set<MyLink> redundantRelations = new HashSet<MyLink>();


        Set<OWLSubClassOfAxiom> relationsAsOWlAxioms = new HashSet<OWLSubClassOfAxiom>();
        for (MyLink i : solutionSet){
            relationsAsOWlAxioms.add(i.getOWLSubClassOfAxiom());
        }
        manager.addAxioms(ontology,new HashSet<OWLSubClassOfAxiom>(relationsAsOWlAxioms));
        // flush lets a buffering reasoner take in pending changes, and every query below runs
        // after one.
        reasoner.flush();

        for (MyLink i : solutionSet){
            manager.removeAxiom(ontology, i.getOWLSubClassOfAxiom());
            reasoner.flush();
            if (reasoner.getSuperClasses(i.getA(),false).getFlattened().contains(i.getB())){
                redundantRelations.add(i);
            }
            else {
                manager.addAxiom(ontology, i.getOWLSubClassOfAxiom());
            }
        }
        //clean up
        for (MyLink i : solutionSet){
            // Afterwards no solution axiom stays in the ontology, redundant or not.
            manager.removeAxiom(ontology, i.getOWLSubClassOfAxiom());
        }
        reasoner.flush();
        return redundantRelations;

    }

	/**
	 * Counts the missing relations that the solution covers through other relations. A relation
	 * counts when none of its repairs survived, or when its repairs minus every other relation's
	 * repairs are empty or contain only itself. Relations repaired solely by themselves are not
	 * counted.
	 */
	public void doStatistics(Set<MyLink> solution) {
        
        Set<MyLink> derivableRelations = new HashSet<MyLink>();
        
        Set<MyLink> keys = repairsForSingle.keySet();
        Set<MyLink> keysInner = repairsForSingle.keySet(); 
		for(MyLink key: keys){
                Set<MyLink> repairs  = repairsForSingle.get(key);
                if(setOperator.doIntersect(repairs, solution).isEmpty()){
                    
                    derivableRelations.add(key);
                    System.out.println(key+" "+repairsForSingle.get(key));
                }
                else {
                    // A single repair equal to the relation itself means it was repaired by
                    // itself, which is not counted.
                    if (repairs.size()<=1){ //there is only one and nothing more informative than that!
                        if (repairs.size()==1 && repairs.contains(key)){
                            continue;
                        }
                    }
                    
                Iterator iter = keysInner.iterator();
                while (iter.hasNext()){
                    MyLink keyI = (MyLink)iter.next();
                    if(keyI.equals(key)||repairs.isEmpty()){
                    continue;
                    }

                    
                    // For example, with key M having repairs {R, M} and key N having repairs {R},
                    // this leaves {M}, so M counts as derivable.
                    repairs = setOperator.doMinus(repairs, repairsForSingle.get(keyI));


                }
                if (repairs.size()==1 && repairs.contains(key)||repairs.isEmpty()){
                    derivableRelations.add(key);
                    System.out.println(key+" "+repairsForSingle.get(key));
                }

            }

        }
        
        System.out.println("Derivable relations: "+derivableRelations.size());
	}

	/**
	 * Exactly one repair equal to the relation counts as repaired by itself. Anything else, even
	 * no repairs at all, counts as more informative and is printed.
	 */
	private void doStatisticsSingle(Set<MyLink> solutionsForSingle, MyLink missing) {

		if (solutionsForSingle.size() == 1
				&& solutionsForSingle.iterator().next().equals(missing)) {
			repairedByItself++;

		} else {
			moreInformative++;
            System.out.println(missing+" "+solutionsForSingle);
		}
	}

}
