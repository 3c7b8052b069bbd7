/*
 * Builds one member scope over several types and, when two or more types contribute, narrows the
 * callables it returns to the most specific ones. ScopeFactory.create is the entry point: it
 * gathers the types' member scopes and combines two or more of them in an ArrayMemberScope wrapped
 * in a ChainedMemberScope. The overrides take the superclass results and filter them with
 * selectMostSpecific.
 */
package app.scope

import app.descriptors.CallableDescriptor
import app.descriptors.DeclarationDescriptor
import app.descriptors.FunctionDescriptor
import app.descriptors.VariableDescriptor
import app.lookup.LookupLocation
import app.name.Name
import app.resolve.selectMostSpecific
import app.types.KotlinType
import app.util.collect

/**
 * Scope over the member scopes of several types that narrows every result
 * of the wrapped scope to its most specific descriptors.
 */
class ChainedMemberScope private constructor(debugName: String, scope: MemberScope) :
    AbstractMemberScope() {
    private val scope: MemberScope
    /**
     * Exposes the combined scope that the factory passed to the constructor.
     */
    override fun getScope(): MemberScope {
        return scope
    }

    override fun getContributedVariables(
        name: Name,
        location: LookupLocation
    ): Collection<VariableDescriptor> {
        val contributedVariables = super.getContributedVariables(name, location)
        // The lambda maps each element to itself as the descriptor that selectMostSpecific
        // compares.
        return contributedVariables.selectMostSpecific { this }
    }

    override fun getContributedFunctions(
        name: Name,
        location: LookupLocation
    ): Collection<FunctionDescriptor> {
        val contributedFunctions = super.getContributedFunctions(name, location)
        return contributedFunctions.selectMostSpecific { this }
    }

    override fun getContributedDescriptors(
        kindFilter: DescriptorKindFilter,
        nameFilter: (Name) -> Boolean
    ): Collection<DeclarationDescriptor> {
        val declarations = super.getContributedDescriptors(kindFilter, nameFilter)
        // Callables and all other descriptors are collected separately, so only the first list is
        // narrowed.
        val callableDescriptors: MutableList<CallableDescriptor> = ArrayList()
        val descriptors: MutableList<DeclarationDescriptor> = ArrayList()
        for (declaration in declarations) {
            if (declaration is CallableDescriptor) {
                callableDescriptors.add(declaration)
            } else {
                descriptors.add(declaration)
            }
        }
        // Only callable descriptors (functions and properties) are narrowed. All other kinds pass
        // through unchanged, after the narrowed callables.
        return callableDescriptors.selectMostSpecific { this } + descriptors
    }

    object ScopeFactory {
        fun create(debugName: String, types: Collection<KotlinType>): MemberScope {
            val scopes = types.map { it.memberScope }.collect()
            val scope = when (scopes.size) {
                0 -> MemberScope.Empty
                1 -> scopes.first()
                else -> ArrayMemberScope(debugName, scopes.toTypedArray())
            }
            // No scope gives MemberScope.Empty and a single scope is returned as it is, so
            // narrowing applies only from two types on. For three types, the result is a
            // ChainedMemberScope over an ArrayMemberScope of three scopes.
            return when (scopes.size) {
                0, 1 -> scope
                else -> ChainedMemberScope(debugName, scope)
            }
        }
    }

    /**
     * The field is declared without an initializer, so this block must assign it from the
     * constructor parameter of the same name.
     */
    init {
        this.scope = scope
    }
}
